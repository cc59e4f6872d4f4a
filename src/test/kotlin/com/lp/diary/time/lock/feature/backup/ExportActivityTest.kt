/*
 * Opens the export screen with the two extras the entry preview sends, and checks both ends of
 * that path. One test goes through the preview's own menu and reads the intent it starts. The
 * other opens the screen directly, switches the format from PDF to text, exports, and reads back
 * the file the screen reports. Both wait through a local waitFor that polls the shared helper
 * every 20 ms, with 60_000 as its limit.
 */
package com.lp.diary.time.lock.feature.backup

import android.content.Intent
import android.os.Looper
import app.bridge2.DiaryRepository
import app.feature.AppBridge
import com.dylanc.longan.ActivityStackProvider
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.savedEntry
import com.lp.diary.time.lock.feature.presenter.ExportType
import java.io.File
import java.time.Duration
import androidx.appcompat.app.AlertDialog
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.preview.editButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The export screen as the entry preview opens it (PreviewActionLambda: EXPORT_TYPE and
 * EXPORT_DIARY_UUID): the entry is exported in the format the user picks, and the screen names the
 * file written.
 */
@RunWith(RobolectricTestRunner::class)
class ExportActivityTest {

    /**
     * The longer limit and the short poll interval pass through to the shared helper.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, 60_000, Duration.ofMillis(20), condition)

    /**
     * Builds the same intent as the preview: the PDF type index and the entry's uuid.
     */
    private fun openFromPreview(uuid: String): ExportActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExportActivity::class.java)
            .putExtra(ExportActivity.EXPORT_TYPE, ExportType.PDF.typeIndex)
            .putExtra(ExportActivity.EXPORT_DIARY_UUID, uuid)
        return Robolectric.buildActivity(ExportActivity::class.java, intent).setup().get()
    }

    @Test
    fun thePreviewMenuOpensTheExportOfItsEntry() {
        // the system creates the app's providers at process start: here Longan's activity stack
        Robolectric.setupContentProvider(ActivityStackProvider::class.java)
        val uuid = savedEntry("", "Boats at dawn in the harbour", time = 1_700_000_000_000L).uuid
        // single() fails unless exactly one row has the uuid; the preview is keyed by this
        // database id, not by the uuid.
        val id = DiaryRepository.findByUuid(AppBridge.getDatabase().diaryDao(), uuid).single().id!!
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryPreviewActivity::class.java).putExtra("note_id", id)
        val preview = Robolectric.buildActivity(DiaryPreviewActivity::class.java, intent).setup().get()
        // The menu needs both the loaded entry and its editor view, so the test waits for both.
        waitFor("the entry's page") { preview.currentDiary?.uuid == uuid && preview.editorView != null }

        // the page's menu, then "export"
        preview.binder.editButton.performClick()
        waitFor("the menu") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // The item labels are read in adapter order, so their index is the position to click.
        val items = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() }
        menu.listView.performItemClick(null, items.indexOf(preview.getString(2131952593)), 0)

        // nextStartedActivity takes the intent the menu click started; if nothing was started it
        // is null and the next line fails.
        val export = shadowOf(preview).nextStartedActivity
        assertEquals(ExportActivity::class.java.name, export.component!!.className)
        // A default of -1 tells a missing extra apart from the PDF index.
        assertEquals(ExportType.PDF.typeIndex, export.getIntExtra(ExportActivity.EXPORT_TYPE, -1))
        assertEquals(uuid, export.getStringExtra(ExportActivity.EXPORT_DIARY_UUID))
    }

    @Test
    fun oneEntryExportedAsTextIsWrittenToAFile() {
        val uuid = savedEntry("", "Boats at dawn in the harbour", time = 1_700_000_000_000L).uuid
        val screen = openFromPreview(uuid)
        // With a uuid extra the range reads as one entry, and the format starts as the PDF the
        // extra asked for.
        assertEquals(screen.getString(R.string.export_screen_range_one), screen.binder.rangeText.text.toString())
        assertEquals(screen.getString(R.string.export_screen_format_pdf), screen.binder.formatText.text.toString())

        // the user picks text instead of PDF, then exports
        screen.binder.formatCard.performClick()
        // A single tap on the format card moves from PDF to text.
        assertEquals(screen.getString(R.string.export_screen_format_text), screen.binder.formatText.text.toString())
        screen.binder.exportButton.performClick()
        // The screen sets lastFilePath once the export has written its file.
        waitFor("the export") { screen.lastFilePath != null }

        val file = File(screen.lastFilePath!!)
        assertEquals(screen.getString(R.string.export_screen_done, file.name), screen.binder.hintText.text.toString())
        // The file name or text is given as the assertion message, so a failure shows what was
        // written.
        assertTrue(file.name, file.name.endsWith(".txt"))
        assertTrue(file.readText(), file.readText().contains("Boats at dawn in the harbour"))
    }
}
