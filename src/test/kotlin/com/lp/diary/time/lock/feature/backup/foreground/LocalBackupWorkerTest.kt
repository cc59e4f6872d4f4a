package com.lp.diary.time.lock.feature.backup.foreground

import android.net.Uri
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import app.backup2.LocalBackupManager
import app.diary.sync.BackupRestorer
import com.lp.diary.time.lock.ProcessState
import app.bridge2.DiaryRepository
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class LocalBackupWorkerTest {

    /** Runs the main looper until the operation LocalBackupManager started has left RUNNING. */
    private fun awaitFinished(): LocalBackupStatus {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = LocalBackupManager.stateLiveData.value
            if (state != null && !state.isRunning) return state.status
            Thread.sleep(50)
        }
        fail("backup work did not finish")
        throw AssertionError()
    }

    @Test
    fun backupOfASavedEntryIsWrittenAndRestoredFromItsFile() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager for this application, as its own initializer makes it in a merged manifest
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build()))
        // the backup state of a new process: no operation in memory or restored yet, no stop or cancel under way
        ProcessState.neverSet(LocalBackupManager.stateLiveData)
        LocalBackupManager.restored = false
        LocalBackupManager.stopping = false
        LocalBackupManager.cancelled = false
        BackupRestorer.restoring = false
        BackupRestorer.cancelled = false
        // a device with free space (the backup checks it before zipping)
        ShadowStatFs.registerStats(app.dataDir.path, 1_000_000, 500_000, 500_000)
        // the app keeps one database per process: start from no entries, as a fresh install does
        AppBridge.getDatabase().openHelper.writableDatabase.delete("Diary", null, null)
        val dao = AppBridge.getDatabase().diaryDao()
        val uuid = UUID.randomUUID().toString()
        val entry = Diary(
            uuid = uuid, title = "Harbour walk", smallContent = "Boats at dawn", richContent = "<p>Boats at dawn</p>",
            createTime = 1_000_000L, lastUpdateTime = 1_000_000L, showTime = 1_000_000L, globalTextSize = 16,
            globalTextColor = "#000000", globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0,
            labIds = "", weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = 13, status = 1
        )
        dao.insertDiary(entry)
        // the entry's content file in its data folder, as a saved entry has it
        LocalFileHelper.saveDiaryBackup(entry, DiaryRepository.findByUuid(dao, uuid).single().id!!.toLong()).onSuccess()

        // the backup screen's "back up now" (LocalBackupController)
        assertTrue(LocalBackupManager.start(app, LocalBackupKind.EXPORT))
        assertEquals(LocalBackupStatus.SUCCESS, awaitFinished())
        val backup = File(LocalBackupManager.stateLiveData.value!!.filePath!!)
        assertTrue(backup.name.endsWith(".mbk") && backup.length() > 0)

        dao.deleteByUuid(uuid)
        assertTrue(DiaryRepository.findByUuid(dao, uuid).isEmpty())

        // opening a backup file (LocalBackupImportAction)
        assertTrue(LocalBackupManager.start(app, LocalBackupKind.IMPORT_FILE, Uri.fromFile(backup).toString(), null))
        assertEquals(LocalBackupStatus.SUCCESS, awaitFinished())
        assertEquals("Harbour walk", DiaryRepository.findByUuid(AppBridge.getDatabase().diaryDao(), uuid).single().title)
    }
}
