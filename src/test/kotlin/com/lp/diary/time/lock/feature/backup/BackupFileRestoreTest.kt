package com.lp.diary.time.lock.feature.backup

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.backup2.LocalBackupManager
import app.bridge2.DiaryRepository
import app.feature.AppBridge
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.savedEntry
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A backup file opened with the app (HomeActivity hands the VIEW intent on to BackupActivity, see
 * BackupFileOpenTest): BackupActivity offers its restore, OK counts down before it can be pressed,
 * and the restore brings the deleted entry back.
 */
@RunWith(RobolectricTestRunner::class)
class BackupFileRestoreTest : BackupScreenTest() {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aBackupFileOpenedWithTheAppIsRestoredAfterTheCountdown() {
        // an entry saved and backed up, then deleted
        val dao = AppBridge.getDatabase().diaryDao()
        val uuid = savedEntry().uuid
        assertTrue(LocalBackupManager.start(app, LocalBackupKind.EXPORT))
        idleUntil("the backup") { LocalBackupManager.stateLiveData.value?.isRunning == false }
        val backupFile = File(LocalBackupManager.stateLiveData.value!!.filePath!!).copyTo(File(folder.root, "Diary_2024.mbk"))
        ProcessState.neverSet(LocalBackupManager.stateLiveData)
        dao.deleteByUuid(uuid)

        // the file opened with the app (HomeActivity hands the VIEW intent on): the restore is offered
        screen = Robolectric.buildActivity(BackupActivity::class.java, Intent(app, BackupActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(backupFile))).setup()
        idleUntil("the offer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Diary_2024.mbk", offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // OK can be pressed once the countdown has run
        val ok = offer.getButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(ok.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(ok.isEnabled)
        ok.performClick()

        idleUntil("the restore") { DiaryRepository.findByUuid(AppBridge.getDatabase().diaryDao(), uuid).isNotEmpty() && LocalBackupManager.stateLiveData.value?.isRunning != true }
        assertEquals("Harbour walk", DiaryRepository.findByUuid(AppBridge.getDatabase().diaryDao(), uuid).single().title)
    }
}
