package com.lp.diary.time.lock.feature.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.view.View
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import app.backup2.LocalBackupManager
import app.diary.sync.BackupRestorer
import com.lp.diary.time.lock.ProcessState
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class BackupActivityTest {

    private fun waitFor(what: () -> String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for " + what())
    }

    /** The screen opened here, closed after the test: a live one keeps observing the process-wide backup state. */
    private var screen: ActivityController<BackupActivity>? = null

    @After
    fun closeScreen() {
        screen?.pause()?.stop()?.destroy()
    }

    @Test
    fun backUpNowMakesABackupFileOfTheEntries() {
        val app = RuntimeEnvironment.getApplication()
        // the host: WorkManager as its initializer sets it up, free space, and no battery-saver guide
        // (its own instance: WorkManager.initialize would hand back the one an earlier test's application made)
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build()))
        // the backup state of a new process: no operation in memory or restored yet, no stop or cancel under way
        ProcessState.neverSet(LocalBackupManager.stateLiveData)
        LocalBackupManager.restored = false
        LocalBackupManager.stopping = false
        LocalBackupManager.cancelled = false
        BackupRestorer.restoring = false
        BackupRestorer.cancelled = false
        ShadowStatFs.registerStats(app.dataDir.path, 1_000_000, 500_000, 500_000)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        AppBridge.getDatabase().diaryDao().insertDiary(Diary(
            uuid = UUID.randomUUID().toString(), title = "Harbour walk", smallContent = "Boats at dawn", richContent = "<p>Boats at dawn</p>",
            createTime = 1_000_000L, lastUpdateTime = 1_000_000L, showTime = 1_000_000L, globalTextSize = 16,
            globalTextColor = "#000000", globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0,
            labIds = "", weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = 13, status = 1
        ))

        val activity = Robolectric.buildActivity(BackupActivity::class.java).setup().also { screen = it }.get()
        activity.findViewById<View>(R.id.backup_local_backup_card).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the folder picker (a SAF host) answers with a folder
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABackups")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(folder))

        // the backup file is generated first, then handed to the copy into the folder
        waitFor({ "the backup file: " + LocalBackupManager.stateLiveData.value }) { LocalBackupManager.getGeneratedFile(app) != null }
        val backup = LocalBackupManager.getGeneratedFile(app)!!
        assertTrue(backup.name, backup.name.endsWith(".mbk") && backup.length() > 0)
        assertTrue(net.lingala.zip4j.ZipFile(backup).fileHeaders.isNotEmpty())
        waitFor({ "the copy to end: " + LocalBackupManager.stateLiveData.value }) { LocalBackupManager.stateLiveData.value?.isRunning != true }
    }
}
