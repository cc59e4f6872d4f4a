package com.lp.diary.time.lock.feature.notebook

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.diary.model.NoteBookSettings
import app.feature.AppBridge
import app.notebook.ui.NotebookPdfExportDialog
import app.notebook.ui.PreviewState
import com.lp.diary.time.lock.HostPdfDocument
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.savedEntry
import com.lp.diary.time.lock.waitFor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import dev.obtafen.ui.NotebookExportProvider
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A notebook of three entries exported as a PDF book from NotebookActivity's PDF dialog (opened as
 * the export notification reopens it): the pages are laid out for the preview, "Make PDF" queues
 * NotebookPDFWorker, the finished notification says the PDF is ready, and Share hands out the
 * file through NotebookExportProvider. An empty notebook has nothing to export. The reader's menu
 * opens the same dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostPdfDocument::class])
class NotebookPdfExportTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The app's database outlives a test in this JVM: the shelf shows only this test's notebooks. */
    @Before
    fun noNotebooks() {
        AppBridge.getDatabase().openHelper.writableDatabase.execSQL("DELETE FROM NoteBookSettings")
    }

    private fun notebook(name: String, vararg entries: Pair<String, String>): String {
        ProcessState.freshWorkManager()
        val bookId = UUID.randomUUID().toString()
        runBlocking(Dispatchers.IO) {
            AppBridge.getDatabase().dataHolder().insertNoteBook(NoteBookSettings(bookId, name, "", 1, 1_000L, 1, null))
            entries.forEachIndexed { i, (title, text) -> savedEntry(title, text, time = 1_000_000L + i, noteBookIds = bookId) }
        }
        return bookId
    }

    private fun openPdfDialog(bookId: String): NotebookPdfExportDialog {
        Robolectric.buildActivity(NotebookActivity::class.java, Intent(app, NotebookActivity::class.java).putExtra("notebook_pdf_book", bookId)).setup()
        waitFor({ "the PDF dialog" }) { ShadowDialog.getLatestDialog() is NotebookPdfExportDialog }
        return ShadowDialog.getLatestDialog() as NotebookPdfExportDialog
    }

    private fun View.shows(text: String): Boolean = visibility == View.VISIBLE &&
        ((this is TextView && this.text.toString() == text) || (this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }))

    private fun View.button(label: String): Button? {
        if (this is Button && text.toString() == label && visibility == View.VISIBLE) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).button(label)?.let { return it }
        return null
    }

    @Test
    fun aNotebookOfThreeEntriesBecomesAPdfSharedThroughTheProvider() {
        val bookId = notebook("Travel", "Harbour walk" to "Boats at dawn", "Old town" to "Narrow lanes and a bakery", "Hills" to "A long climb")
        val dialog = openPdfDialog(bookId)
        val root = dialog.window!!.decorView
        waitFor({ "the preview pages" }) { dialog.previewReady && dialog.pagePlan != null }
        // one page per entry: each entry starts a page, and each is short
        assertEquals(3, dialog.pagePlan!!.pages.size)

        root.button("Make PDF")!!.performClick()
        // the dialog follows the queued work
        assertEquals(PreviewState.GENERATING, dialog.state)
        assertTrue(root.shows("Making PDF…"))
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val label = dialog.generationTask!!.label
        waitFor({ "the finished notification, state " + dialog.state }) { manager.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "PDF ready" } }
        assertEquals(PreviewState.READY, dialog.state)
        assertEquals("PDF ready", manager.getNotification(label.hashCode() xor 0x40000000).extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        Robolectric.setupContentProvider(NotebookExportProvider::class.java, "com.lp.diary.time.lock.obtafen.exports")
        root.button("Share")!!.performClick()
        val chooser = shadowOf(dialog.activity).nextStartedActivity
        val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        assertEquals("content://com.lp.diary.time.lock.obtafen.exports/Notebook-Travel.pdf", uri.toString())
        app.contentResolver.openInputStream(uri)!!.use { input ->
            PDDocument.load(input).use { pdf ->
                assertEquals(3, pdf.numberOfPages)
                assertEquals(420f, pdf.getPage(0).mediaBox.width, 0f)
                assertEquals(595f, pdf.getPage(0).mediaBox.height, 0f)
            }
        }
    }

    @Test
    fun anEmptyNotebookHasNothingToExport() {
        val dialog = openPdfDialog(notebook("Empty"))
        val root = dialog.window!!.decorView
        waitFor({ "the notebook's entries" }) { dialog.canGenerate }
        assertTrue(root.shows("Nothing to export"))

        root.button("Make PDF")!!.performClick()
        assertEquals("Nothing to export", ShadowToast.getTextOfLatestToast())
        assertNull(dialog.generationTask)
        assertEquals(PreviewState.SETTINGS, dialog.state)
    }

    /**
     * Opened from the reader's menu: the notebook shown in the reader is the one the PDF dialog
     * exports. The reader's page-turn view holds the platform's EGL constants, which EGL14's native
     * class init sets on a device and Robolectric leaves null: the test sets them for its run.
     */
    @Test
    fun theReadersMenuOpensThePdfExportOfTheNotebookShown() {
        val bookId = notebook("Garden", "Seeds" to "Tomatoes in pots")
        ProcessState.eglConstants(present = true)
        val controller = Robolectric.buildActivity(NotebookActivity::class.java).setup()
        try {
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor("the shelf") { activity.screen?.screen == "shelf" && root.find("Garden") != null }
            // a tap on the notebook opens it in the reader
            (root.find("Garden")!!.parent as View).performClick()
            waitFor("the reader") { activity.screen?.reader != null }

            root.find("Notebook options")!!.performClick()
            val menu = ShadowDialog.getLatestDialog() as android.app.AlertDialog
            assertEquals("Export PDF", menu.listView.adapter.getItem(2))
            menu.listView.performItemClick(null, 2, 2L)
            waitFor("the PDF dialog") { ShadowDialog.getLatestDialog() is NotebookPdfExportDialog }
            assertEquals(bookId, (ShadowDialog.getLatestDialog() as NotebookPdfExportDialog).book.id)
        } finally {
            controller.pause().stop().destroy()
            ProcessState.eglConstants(present = false)
        }
    }

}
