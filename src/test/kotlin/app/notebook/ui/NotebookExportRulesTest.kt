package app.notebook.ui

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the notebook exports rest on: how a PDF task moves between its states, and which
 * files in the export folder count as exports and survive the folder's clean-up.
 */
@RunWith(RobolectricTestRunner::class)
class NotebookExportRulesTest {

    private fun task(block: (suspend ImportScope.() -> PdfResult)?) = PdfExportTask("book", "Making", "Ready", "Failed", "Cancelled", 2, true, block)

    @Test
    fun aPdfTaskEndsReadyFailedOrCancelled() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "Notebook-Travel.pdf")
        val done = task { progress(1, 2); PdfResult(file, 4) }
        val seen = ArrayList<PdfExportTask.Status>()
        done.addCancelListener { seen += done.status }
        runBlocking { done.runCoroutine() }
        assertEquals(listOf(PdfExportTask.Status.QUEUED, PdfExportTask.Status.RUNNING, PdfExportTask.Status.READY), seen.distinct())
        assertEquals(PdfResult(file, 4), done.output)
        assertEquals(1.0, done.progress, 0.0)
        // a finished task can't be cancelled any more
        done.cancel()
        assertEquals(PdfExportTask.Status.READY, done.status)

        val broken = task { error("layout-allocation-failed") }
        runBlocking { broken.runCoroutine() }
        assertEquals(PdfExportTask.Status.FAILED, broken.status)

        // a queued task that never ran: cancelled, or failed when it was marked so (a retried worker)
        val queued = task { PdfResult(file, 1) }
        queued.cancel()
        assertEquals(PdfExportTask.Status.CANCELLED, queued.status)
        val retried = task { PdfResult(file, 1) }.apply { failed = true }
        retried.cancel()
        assertEquals(PdfExportTask.Status.FAILED, retried.status)
        // and it never runs later
        runBlocking { retried.runCoroutine() }
        assertEquals(PdfExportTask.Status.FAILED, retried.status)
    }

    @Test
    fun theExportFolderKeepsCompleteRecentExportsOnly() {
        assertTrue(ExportFileCleaner.isExportFileName("Notebook-Travel.pdf"))
        assertTrue(ExportFileCleaner.isExportFileName("Notebook-1.mp4"))
        assertFalse(ExportFileCleaner.isExportFileName("Notebook-.pdf"))
        assertFalse(ExportFileCleaner.isExportFileName("Travel.pdf"))
        assertFalse(ExportFileCleaner.isExportFileName("Notebook-Travel.zip"))
        assertFalse(ExportFileCleaner.isExportFileName("Notebook-" + "x".repeat(250) + ".pdf"))

        // files of an earlier run of the app: a cut-off PDF and a day-old video go, a complete PDF stays
        val folder = File(RuntimeEnvironment.getApplication().cacheDir, "old-exports").apply { mkdirs() }
        val earlier = ExportFileCleaner.startTime - 60_000
        val complete = File(folder, "Notebook-Done.pdf").apply { writeText("%PDF-1.7\n1 0 obj\n%%EOF\n"); setLastModified(earlier) }
        val cut = File(folder, "Notebook-Cut.pdf").apply { writeText("%PDF-1.7\n1 0 obj\n"); setLastModified(earlier) }
        val video = File(folder, "Notebook-Old.mp4").apply { writeText("video"); setLastModified(earlier - 86_400_000L) }
        val other = File(folder, "notes.txt").apply { writeText("kept"); setLastModified(earlier - 86_400_000L) }
        ExportFileCleaner.cleanDir(folder)
        assertTrue(complete.exists())
        assertFalse(cut.exists())
        assertFalse(video.exists())
        assertTrue(other.exists())
    }
}
