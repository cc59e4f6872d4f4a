package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.LocalWebDavServer
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.bridge2.DiaryRepository
import app.cloud.WebDavConfigHolder
import com.lp.diary.time.lock.ProcessState
import app.common2.PrefsStore
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.database.table.Diary
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.StorageInitializer

/** One sync pass, enqueued as the app enqueues it, against lighttpd's WebDAV on this machine. */
@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {
    private val webdav = LocalWebDavServer()
    private val docroot get() = webdav.docroot
    private val port get() = webdav.port

    @Before
    fun startServer() = webdav.start()

    @After
    fun stopServer() {
        webdav.stop()
    }

    @Test
    fun aSyncPassPutsTheSavedEntryOnTheWebDavServer() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager for this application, as its own initializer makes it in a merged manifest
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build()))
        // the app keeps one database per process: start from no entries, as a fresh install does
        AppBridge.getDatabase().openHelper.writableDatabase.delete("Diary", null, null)
        // and only the built-in moods (other tests add their own, some in states the cloud index refuses)
        ProcessState.onlyBuiltInMoods()
        val dao = AppBridge.getDatabase().diaryDao()
        val uuid = UUID.randomUUID().toString()
        val entry = Diary(
            uuid = uuid, title = "Harbour walk", smallContent = "Boats at dawn", richContent = "<p>Boats at dawn</p>",
            createTime = 1_000_000L, lastUpdateTime = 1_000_000L, showTime = 1_000_000L, globalTextSize = 16,
            globalTextColor = "#000000", globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0,
            labIds = "", weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = 13, status = 1
        )
        dao.insertDiary(entry)
        LocalFileHelper.saveDiaryBackup(entry, DiaryRepository.findByUuid(dao, uuid).single().id!!.toLong()).onSuccess()

        // the WebDAV account as the settings store it (read back by WebDavConfigHolder), then the drive chosen
        // the settings of this application (PrefsStore keeps the store it first opened), no config update pending
        ProcessState.freshPrefs()
        ProcessState.freshCloud()
        StorageInitializer.ensureInitialized()
        WebDavConfigHolder.cachedConfig = null
        PrefsStore.putStringCommit("webdavServerUrl", "http://127.0.0.1:$port/")
        PrefsStore.putStringCommit("webdavAccount", "diary")
        PrefsStore.putStringCommit("webdavPassword", "secret")
        assertNotNull(CloudDriveManager.change2NewDrive(DriveType.WEBDAV))

        val syncId = CloudSyncScheduler.syncAll("")
        assertNotNull("sync work was not enqueued", syncId)
        val work = WorkManager.getInstance(app)
        val deadline = System.currentTimeMillis() + 120_000
        while (System.currentTimeMillis() < deadline &&
            work.getWorkInfosForUniqueWork("DIARY_SYNC_WORK_ID").get().any { !it.state.isFinished }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()

        val onServer = docroot.walkTopDown().filter { it.isFile }.map { it.relativeTo(docroot).path }.toList()
        // the index of the entries and the entry's body package ("D_" + the first 8 characters of its uuid)
        assertTrue("no index on the server: $onServer", onServer.any { it.startsWith("MomentJournal_CloudData/SyncInfoList-") })
        assertTrue("entry not on the server: $onServer", onServer.any { it.startsWith("MomentJournal_CloudData/D_${uuid.take(8)}-") })
    }
}
