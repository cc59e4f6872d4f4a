package com.lp.diary.time.lock.feature.backup

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.app.AlertDialog
import app.feature.AppBridge
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.diaryEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The data screen's "export" row: the entries are packed into a backup file (LocalBackupWorker,
 * EXPORT), which the screen then offers to share through the system's share sheet.
 */
@RunWith(RobolectricTestRunner::class)
class BackupExportShareTest : BackupScreenTest() {
    /** The share made FileProvider keep this test's data folders as its roots. */
    @After
    fun freshFileProvider() = ProcessState.freshFileProvider()

    @Test
    fun theExportRowMakesABackupFileToShare() {
        AppBridge.getDatabase().diaryDao().insertDiary(diaryEntry("Market day", "Figs"))
        val activity = Robolectric.buildActivity(BackupActivity::class.java).setup().also { screen = it }.get()
        activity.binder.exportRow.performClick()

        idleUntil("the share offer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        val name = offer.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(name, Regex("Diary_[0-9]+\\.mbk").matches(name))
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // the file is copied for sharing, then the share sheet opens with it
        idleUntil("the share sheet") { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(name, stream.lastPathSegment)
        activity.contentResolver.openInputStream(stream)!!.use { assertTrue(it.read() >= 0) }
    }
}
