package com.lp.diary.time.lock.feature.backup

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import app.dialog2.ExportState
import app.dialog2.PdfExporter
import com.lp.diary.time.lock.HostPdfDocument
import com.lp.diary.time.lock.HostPdfProcessor
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.savedEntry
import com.lp.diary.time.lock.waitFor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * One entry exported as a PDF from the export screen, opened as the entry preview opens it (PDF
 * type, the entry's uuid): Export queues PDFExportWorker, which runs the exporter; it writes the
 * PDF, and the final notification and the screen name it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostPdfDocument::class, HostPdfProcessor::class])
class EntryPdfExportTest {

    @Test
    fun anEntryIsExportedAsAPdf() {
        val app = RuntimeEnvironment.getApplication()
        ProcessState.freshWorkManager()
        val entry = runBlocking(Dispatchers.IO) { savedEntry(time = 1_700_000_000_000L) }
        val activity = Robolectric.buildActivity(ExportActivity::class.java, Intent(app, ExportActivity::class.java)
            .putExtra(ExportActivity.EXPORT_TYPE, 1).putExtra(ExportActivity.EXPORT_DIARY_UUID, entry.uuid)).setup().get()

        activity.binder.exportButton.performClick()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val exporter = PdfExporter.instance!!
        waitFor({ "the end of the export: " + exporter.statusLiveData.value }) { (exporter.statusLiveData.value as ExportState).status == PdfExporter.Status.READY }
        // one entry without attachments: a lone PDF, named by the entry's time
        val pdf = (exporter.statusLiveData.value as ExportState).file!!
        assertTrue(pdf.name.matches(Regex("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}\\.pdf")))
        PDDocument.load(pdf).use { assertTrue(it.numberOfPages >= 1) }
        val done = manager.getNotification(exporter.taskId.hashCode() xor 0x40000000)
        assertEquals(activity.getString(R.string.export_screen_done, pdf.name), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        waitFor({ "the screen's result" }) { activity.lastFilePath == pdf.path }
        assertEquals(activity.getString(R.string.export_screen_done, pdf.name), activity.binder.hintText.text.toString())
    }
}
