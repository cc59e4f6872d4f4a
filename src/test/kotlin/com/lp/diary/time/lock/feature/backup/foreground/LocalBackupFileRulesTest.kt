package com.lp.diary.time.lock.feature.backup.foreground

import android.net.Uri
import android.os.Looper
import app.backup2.LocalBackupManager
import app.backup2.LocalBackupState
import com.lp.diary.time.lock.feature.backup.BackupHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * How local backup files are named and kept (LocalBackupWorker, BackupTask, StaleBackupCleaner):
 * each run works in its own folder under no_backup/local-backup, the backup is Diary_<time>.mbk,
 * folders of runs older than a day are cleared except the latest backup's, and a restore takes
 * only .mbk files, in any case.
 */
@RunWith(RobolectricTestRunner::class)
class LocalBackupFileRulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val workDir get() = File(app.noBackupFilesDir, "local-backup")

    @Before
    fun newProcess() = BackupHost.freshProcess()

    private fun run(kind: LocalBackupKind, input: String? = null): LocalBackupState {
        assertTrue(LocalBackupManager.start(app, kind, input, null))
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = LocalBackupManager.stateLiveData.value
            if (state != null && !state.isRunning) return state
            Thread.sleep(50)
        }
        fail("$kind did not finish")
        throw AssertionError()
    }

    private fun File.aged(days: Int) = apply { mkdirs(); setLastModified(System.currentTimeMillis() - days * 86_400_000L - 60_000L) }

    @Test
    fun eachBackupIsNamedByItsTimeInItsRunsFolderAndOldRunsAreCleared() {
        val stale = File(workDir, "stale-run").aged(2)
        val recent = File(workDir, "recent-run").aged(0)

        val first = run(LocalBackupKind.EXPORT)
        assertEquals(LocalBackupStatus.SUCCESS, first.status)
        val backup = File(first.filePath!!)
        assertTrue(backup.name, Regex("Diary_[0-9]{13}\\.mbk").matches(backup.name))
        assertEquals(File(workDir, first.id), backup.parentFile)
        assertFalse(stale.exists())
        assertTrue(recent.isDirectory)

        // a day later the first run's folder is old, but it holds the latest backup: the next run keeps it
        backup.parentFile!!.aged(2)
        recent.aged(2)
        val second = run(LocalBackupKind.EXPORT)
        assertEquals(LocalBackupStatus.SUCCESS, second.status)
        assertTrue(backup.isFile)
        assertFalse(recent.exists())
        assertEquals(File(second.filePath!!), LocalBackupManager.getGeneratedFile(app))
    }

    @Test
    fun aRestoreTakesOnlyMbkFilesInAnyCase() {
        val backup = File(run(LocalBackupKind.EXPORT).filePath!!)
        val renamed = backup.copyTo(File(folder.root, "Holiday.zip"))
        val failed = run(LocalBackupKind.IMPORT_FILE, Uri.fromFile(renamed).toString())
        assertEquals(LocalBackupStatus.FAILED, failed.status)
        assertEquals(-1, failed.errorCode)

        val upperCase = backup.copyTo(File(folder.root, "Holiday.MBK"))
        assertEquals(LocalBackupStatus.SUCCESS, run(LocalBackupKind.IMPORT_FILE, Uri.fromFile(upperCase).toString()).status)
    }
}
