package com.lp.diary.time.lock.feature.notebook

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.bridge2.DiaryRepository
import app.diary.model.NoteBookSettings
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import app.notebook.DiaryFileResolver
import app.notebook.NotebookPreloadTask
import app.notebook.NotebookUtils
import app.notebook.NotebookWorkEnqueuer
import app.notebook.ui.BookExporter
import app.notebook.ui.ExportFileCleaner
import app.notebook.ui.ExportTask2
import app.notebook.ui.MediaCache
import app.notebook.ui.PaperPalette
import app.notebook.ui.PdfNotebookWriter
import app.notebook.ui.PdfResult
import com.lp.diary.time.lock.database.table.Diary
import files.DirectoryProvider
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import notebook.ElementList
import notebook.LayoutSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A notebook of two entries exported as a PDF book by NotebookPDFWorker, queued through the app's
 * enqueuer with the task the PDF dialog builds: lay the entries out into pages (BookExporter, as
 * the preview does) and write them (PdfNotebookWriter). Here the notebook layout engine is the
 * build's stand-in, which lays out nothing, so the export fails before a page exists: the worker
 * ends with a failure and a final "failed" notification, and no PDF is left behind.
 */
@RunWith(RobolectricTestRunner::class)
class NotebookPDFWorkerTest {

    @Test
    fun aNotebookThatCannotBeLaidOutEndsAsAFailedPdfExport() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager for this application, as its own initializer makes it in a merged manifest
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build()))
        val database = AppBridge.getDatabase()
        val bookId = UUID.randomUUID().toString()
        val book = runBlocking(Dispatchers.IO) {
            database.dataHolder().insertNoteBook(NoteBookSettings(bookId, "Travel", "", 1, 1_000L, 1, null))
            val dao = database.diaryDao()
            listOf("Harbour walk" to "Boats at dawn", "Old town" to "Narrow lanes and a bakery").forEachIndexed { i, (title, text) ->
                val entry = Diary(
                    uuid = UUID.randomUUID().toString(), title = title, smallContent = text, richContent = "<p>$text</p>",
                    createTime = 1_000_000L + i, lastUpdateTime = 1_000_000L + i, showTime = 1_000_000L + i, globalTextSize = 16,
                    globalTextColor = "#000000", globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0,
                    labIds = "", weatherIds = "", moodIds = "", noteBookIds = bookId, bgId = "", textNum = text.length, status = 1
                )
                dao.insertDiary(entry)
                LocalFileHelper.saveDiaryBackup(entry, DiaryRepository.findByUuid(dao, entry.uuid).single().id!!.toLong()).onSuccess()
            }
            NotebookPreloadTask().run().first { it.id == bookId }
        }
        val output = File(ExportFileCleaner.exportDir(app), "Travel.pdf")
        lateinit var task: ExportTask2
        task = ExportTask2(bookId, "Making the PDF", "PDF ready", "Export failed", "Cancelled", 2, true, {
            val pages = ArrayList<ElementList>()
            var cache: MediaCache? = null
            BookExporter(app, book, NotebookUtils.repository(), DiaryFileResolver(DirectoryProvider(1)), LayoutSettings(),
                PaperPalette.NATURAL, null, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).export { renderer, done, _ ->
                if (done) { cache = renderer.store; pages.addAll(renderer.document.pages) }
            }
            val count = withContext(Dispatchers.Default) {
                PdfNotebookWriter(app, output, PaperPalette.NATURAL, cache ?: MediaCache(app), coroutineContext, false).use { writer ->
                    pages.forEach { writer.addPage(it) }
                    writer.finish()
                }
                pages.size
            }
            PdfResult(output, count).also { task.output = it }
        })

        NotebookWorkEnqueuer(app, 0).invoke(task)
        val work = WorkManager.getInstance(app)
        val deadline = System.currentTimeMillis() + 60_000
        var info: WorkInfo? = null
        while (System.currentTimeMillis() < deadline && info?.state?.isFinished != true) {
            shadowOf(Looper.getMainLooper()).idle()
            info = work.getWorkInfoById(UUID.fromString(task.label)).get()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(WorkInfo.State.FAILED, info?.state)
        assertEquals(ExportTask2.Status.FAILED, task.status)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val last = manager.getNotification(task.label.hashCode() xor 0x40000000)
        assertEquals("Export failed", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertFalse(output.exists())
    }
}
