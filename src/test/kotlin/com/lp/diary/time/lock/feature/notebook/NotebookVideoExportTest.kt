package com.lp.diary.time.lock.feature.notebook

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.diary.model.NoteBookSettings
import app.feature.AppBridge
import app.notebook.NotebookWorkEnqueuer
import app.notebook.ui.ExportStage
import app.notebook.ui.ExportViewModel
import app.notebook.ui.FileDurationResult
import app.notebook.ui.VideoExportTask
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.savedEntry
import com.lp.diary.time.lock.waitFor
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import notebook.NotebookVideoOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * A notebook of three entries exported as a video book from NotebookActivity's video dialog
 * (opened as the video notification reopens it). The pages are laid out for the preview and
 * "Make video" queues NotebookVideoWorker; Robolectric's MediaCodec gives the encoder no input
 * surface, so the export fails: the worker ends FAILED, the final notification says so, the dialog
 * goes back to its settings with "Export failed", and no video file is left.
 */
@RunWith(RobolectricTestRunner::class)
class NotebookVideoExportTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun View.find(text: String): View? {
        if (visibility != View.VISIBLE) return null
        if ((this is TextView && this.text.toString() == text) || contentDescription?.toString() == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text)?.let { return it }
        return null
    }

    /** A notebook named [name] holding [entries] (title to text), on fresh work and preferences. */
    private fun notebook(name: String, vararg entries: Pair<String, String>): String {
        ProcessState.freshWorkManager()
        ProcessState.freshPrefs()
        val bookId = UUID.randomUUID().toString()
        runBlocking(Dispatchers.IO) {
            AppBridge.getDatabase().dataHolder().insertNoteBook(NoteBookSettings(bookId, name, "", 1, 1_000L, 1, null))
            entries.forEachIndexed { i, (title, text) -> savedEntry(title, text, time = 1_000_000L + i, noteBookIds = bookId) }
        }
        return bookId
    }

    @Test
    fun aVideoOfThreeEntriesFailsUnderTheHostsEncoder() {
        val bookId = notebook("Travel", "Harbour walk" to "Boats at dawn", "Old town" to "Narrow lanes", "Hills" to "A long climb")
        Robolectric.buildActivity(NotebookActivity::class.java, Intent(app, NotebookActivity::class.java).putExtra("notebook_video_book", bookId)).setup()
        waitFor({ "the video dialog" }) { ShadowDialog.getLatestDialog() is ExportViewModel }
        val dialog = ShadowDialog.getLatestDialog() as ExportViewModel
        // laid out as for the reader: one page per entry
        waitFor({ "the laid-out notebook, pages " + dialog.player?.document?.pages?.size }) { dialog.previewComplete && dialog.player?.document?.pages?.size == 3 }

        dialog.window!!.decorView.find("Make video")!!.performClick()
        val task = dialog.generateTask!!
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor({ "the end of the video work, status " + task.status }) { task.status == VideoExportTask.Status.FAILED && dialog.stage == ExportStage.SETTINGS }
        assertEquals("Export failed", manager.getNotification(task.taskId.hashCode() xor 0x40000000).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Export failed", dialog.statusView.text.toString())
        assertTrue(File(app.cacheDir, "notebook-exports").list().orEmpty().none { it.endsWith(".mp4") })
    }

    /**
     * Slow tapped in a first dialog is saved; the dialog opened again applies it as the selected
     * rhythm, lays its preview out and queues the video.
     */
    @Test
    fun aSavedSlowRhythmIsTheReopenedDialogsRhythm() {
        val bookId = notebook("Pond Notes", "Frogs" to "Spawn by the reeds", "Heron" to "Still at the edge")
        val intent = Intent(app, NotebookActivity::class.java).putExtra("notebook_video_book", bookId)
        val activity = Robolectric.buildActivity(NotebookActivity::class.java, Intent(intent)).setup()
        waitFor("the video dialog") { ShadowDialog.getLatestDialog() is ExportViewModel }
        val first = ShadowDialog.getLatestDialog() as ExportViewModel
        waitFor("the first preview") { first.previewComplete }
        first.window!!.decorView.findViewWithTag<View>("videoSlow").performClick()
        waitFor("the saved rhythm") { first.pendingState == null && first.refreshJob?.isActive != true }
        first.closeButton.performClick()

        activity.newIntent(Intent(intent))
        waitFor("the reopened video dialog") { ShadowDialog.getLatestDialog().let { it is ExportViewModel && it !== first } }
        val dialog = ShadowDialog.getLatestDialog() as ExportViewModel
        waitFor({ "the reopened preview, pages " + dialog.player?.document?.pages?.size }) { dialog.previewComplete && dialog.player?.document?.pages?.size == 2 }
        assertTrue(dialog.window!!.decorView.findViewWithTag<View>("videoSlow").isSelected)
        dialog.window!!.decorView.find("Make video")!!.performClick()
        assertNotNull(dialog.generateTask)
    }

    /**
     * A video task of the book is running when the dialog opens (as the notification reopens it):
     * the dialog follows it, its bar in thousandths; once the task is READY the state image shows
     * the video's first frame (Robolectric's MediaMetadataRetriever gives the frame added for the
     * file). The task makes no video itself: its producer hands back a file written here.
     */
    @Test
    fun theDialogFollowsARunningTaskToItsVideosFrame() {
        val bookId = notebook("Travel")
        val video = File(app.cacheDir, "$bookId.mp4").apply { writeBytes(ByteArray(16)) }
        val frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        ShadowMediaMetadataRetriever.addFrame(video.path, 0L, frame)
        val finish = CompletableDeferred<Unit>()
        val task = VideoExportTask(bookId, "Making", "Ready", "Export failed", "Cancel", NotebookVideoOptions()) { report ->
            @Suppress("UNCHECKED_CAST")
            (report as (Any?) -> Any?)(0.5)
            finish.await()
            FileDurationResult(video, 2.0)
        }
        synchronized(VideoExportTask.activeTasks) { VideoExportTask.activeTasks[bookId] = task }
        NotebookWorkEnqueuer(app, 1).invoke(task)
        Robolectric.buildActivity(NotebookActivity::class.java, Intent(app, NotebookActivity::class.java).putExtra("notebook_video_book", bookId)).setup()
        waitFor({ "the video dialog" }) { ShadowDialog.getLatestDialog() is ExportViewModel }
        val dialog = ShadowDialog.getLatestDialog() as ExportViewModel

        waitFor({ "half the video made, status " + task.status }) { task.progress == 0.5 && dialog.stage == ExportStage.GENERATING }
        assertEquals(500, dialog.exportProgress.progress)
        assertEquals("50%", dialog.progressLabel.text.toString())
        finish.complete(Unit)
        waitFor({ "the video's frame on the ready screen, stage " + dialog.stage }) { (dialog.stateView.drawable as? BitmapDrawable)?.bitmap?.sameAs(frame) == true }
        assertEquals(ExportStage.READY, dialog.stage)
    }
}
