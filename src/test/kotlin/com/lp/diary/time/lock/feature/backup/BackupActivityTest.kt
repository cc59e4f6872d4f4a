/*
 * Saves an entry, opens BackupActivity, taps the local backup card and answers the folder picker
 * with a tree URI. It then waits until LocalBackupManager reports a generated .mbk file, checks
 * that the file is a zip with entries, and waits until the operation stops running. Setup and
 * teardown come from BackupScreenTest.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.backup2.LocalBackupManager
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.diaryEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupActivityTest : BackupScreenTest() {

    /**
     * Allows up to 60 000 ms; unlike idleUntil, it passes no step length.
     */
    private fun waitFor(what: () -> String, condition: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, 60_000, condition = condition)

    @Test
    fun backUpNowMakesABackupFileOfTheEntries() {
        // on the host BackupScreenTest sets up: WorkManager, free space, no battery-saver guide
        AppBridge.getDatabase().diaryDao().insertDiary(diaryEntry())

        // The controller is stored in screen so the base class tears the activity down after the
        // test.
        val activity = Robolectric.buildActivity(BackupActivity::class.java).setup().also { screen = it }.get()
        activity.findViewById<View>(R.id.backup_local_backup_card).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the folder picker (a SAF host) answers with a folder
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // A tree URI for the picker to return; the test checks only the generated file, not what
        // ends up in the folder.
        val folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABackups")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(folder))

        // the backup file is generated first, then handed to the copy into the folder
        waitFor({ "the backup file: " + LocalBackupManager.stateLiveData.value }) { LocalBackupManager.getGeneratedFile(app) != null }
        val backup = LocalBackupManager.getGeneratedFile(app)!!
        assertTrue(backup.name, backup.name.endsWith(".mbk") && backup.length() > 0)
        // Opening the file with zip4j and finding entries shows it is a zip archive with content,
        // not just a non-empty file.
        assertTrue(net.lingala.zip4j.ZipFile(backup).fileHeaders.isNotEmpty())
        // Waits until the copy stops running, so the test ends with no backup work still in
        // progress.
        waitFor({ "the copy to end: " + LocalBackupManager.stateLiveData.value }) { LocalBackupManager.stateLiveData.value?.isRunning != true }
    }
}
