package com.lp.diary.time.lock.feature.backup.foreground

import android.net.Uri
import android.os.Looper
import app.backup2.LocalBackupManager
import app.bridge2.DiaryRepository
import app.feature.AppBridge
import com.lp.diary.time.lock.feature.backup.BackupHost
import com.lp.diary.time.lock.savedEntry
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
        // the host of a new process: WorkManager, no backup operation under way, free space (the backup checks it before zipping)
        BackupHost.freshProcess()
        // the app keeps one database per process: start from no entries, as a fresh install does
        AppBridge.getDatabase().openHelper.writableDatabase.delete("Diary", null, null)
        val dao = AppBridge.getDatabase().diaryDao()
        // the entry with its content file in its data folder, as a saved entry has it
        val uuid = savedEntry().uuid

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
