/*
 * Renders one preview frame on the view's dispatcher and shows it only if requestId still equals
 * view.playbackEpoch, so the results of superseded requests are dropped. It also resyncs or starts
 * the preview clock and passes failures to onPreparationFailed. In every case it clears seeking
 * and reruns any render that a seek queued meanwhile.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.os.SystemClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import notebook.NotebookVideoOptions

internal suspend fun loadThumbnail(options: NotebookVideoOptions, view: ExportViewModel, requestId: Int, scale: Double, renderer: TimelineFrameRenderer) {
    var bitmap: Bitmap? = null
    try {
        // The frame is one third of the aspect ratio: 1080×1920 gives 360×640.
        val frame = Bitmap.createBitmap(options.aspectRatio.width / 3,
            options.aspectRatio.height / 3,
            Bitmap.Config.ARGB_8888)
        bitmap = frame
        val released = withContext(view.dispatcher) {
            BitmapDrawJob(renderer, options, frame, scale).run()
        }
        if (released && view.previewLoading && requestId == view.playbackEpoch) {
            view.playPosition = scale
            // Backdates the start so the clock reads scale seconds now: 2.5 sets the start 2500 ms
            // earlier.
            view.playStartTime = SystemClock.elapsedRealtime() - (scale * 1000).toLong()
        }
        if (requestId == view.playbackEpoch) {
            view.previewView.setImageBitmap(bitmap)
            view.coverBitmap?.recycle()
            view.coverBitmap = bitmap
            // The view now owns the bitmap; nulling it keeps the finally block from recycling it.
            bitmap = null
            view.rendering = true
            if (view.waiting) {
                view.waiting = false
                view.previewLoading = true
                view.playPosition = 0.0
                view.playStartTime = SystemClock.elapsedRealtime()
                view.rootLayout.postDelayed(view.hideRunnable, 42L)
            }
            view.updateControls()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (requestId == view.playbackEpoch) {
            view.onPreparationFailed(e)
        }
    } finally {
        // A bitmap that was not handed over to the view is released here.
        bitmap?.recycle()
        view.seeking = false
        if (view.pendingSeek && !view.exporting) {
            view.scheduleRender()
        }
    }
}
