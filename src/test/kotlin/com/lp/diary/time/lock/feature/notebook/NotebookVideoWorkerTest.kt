package com.lp.diary.time.lock.feature.notebook

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.diary.model.NoteBookSettings
import app.feature.AppBridge
import app.notebook.NotebookPreloadTask
import app.notebook.NotebookWorkEnqueuer
import app.notebook.ui.FileDurationResult
import app.notebook.ui.MediaCache
import app.notebook.ui.PageRenderer2
import app.notebook.ui.PaperPalette
import app.notebook.ui.VideoExportTask
import app.notebook.ui.VideoExporter
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import notebook.NotebookDocument
import notebook.NotebookVideoOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The video book, queued through the app's enqueuer as the export dialog queues it
 * (startVideoGeneration). Robolectric's MediaCodec creates and configures the AVC encoder but gives
 * no input surface (createInputSurface() is null), so nothing can be drawn into it: the export
 * fails, and the worker ends with a failure and a final "failed" notification, leaving no file.
 */
@RunWith(RobolectricTestRunner::class)
class NotebookVideoWorkerTest {

    @Test
    fun aVideoTheEncoderCannotTakeEndsAsAFailedExport() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager for this application, as its own initializer makes it in a merged manifest
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build()))
        val bookId = UUID.randomUUID().toString()
        val book = runBlocking(Dispatchers.IO) {
            AppBridge.getDatabase().dataHolder().insertNoteBook(NoteBookSettings(bookId, "Travel", "", 1, 1_000L, 1, null))
            NotebookPreloadTask().run().first { it.id == bookId }
        }
        // the notebook as laid out for the preview: its cover, no pages (the layout engine here lays out none)
        val cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        val source = PageRenderer2(app, book, NotebookDocument("{\"schemaVersion\":1,\"pages\":[]}"), MediaCache(app),
            PaperPalette.NATURAL, cover, cover, emptyList<Any>())
        val options = NotebookVideoOptions()
        val task = VideoExportTask(bookId, "Making the video", "Video ready", "Export failed", "Cancelled", options) { reporter ->
            coroutineScope {
                @Suppress("UNCHECKED_CAST")
                val report = reporter as? (Any?) -> Any?
                val file = VideoExporter(source, options) { progress -> report?.invoke(progress) }.export(this)
                FileDurationResult(file, source.buildTimeline(options).totalSeconds)
            }
        }

        NotebookWorkEnqueuer(app, 1).invoke(task)
        val work = WorkManager.getInstance(app)
        val deadline = System.currentTimeMillis() + 60_000
        var info: WorkInfo? = null
        while (System.currentTimeMillis() < deadline && info?.state?.isFinished != true) {
            shadowOf(Looper.getMainLooper()).idle()
            info = work.getWorkInfoById(UUID.fromString(task.taskId)).get()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(WorkInfo.State.FAILED, info?.state)
        assertEquals(VideoExportTask.Status.FAILED, task.status)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val last = manager.getNotification(task.taskId.hashCode() xor 0x40000000)
        assertEquals("Export failed", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(File(app.cacheDir, "notebook-exports").list().orEmpty().none { it.endsWith(".mp4") })
    }
}
