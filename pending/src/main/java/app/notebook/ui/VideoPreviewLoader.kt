/*
 * Builds a cover preview for one export request: CoverRenderJob2 fills a byte array on the view
 * model's dispatcher, and the bytes are decoded into a bitmap. The bitmap is applied only while
 * the request is still current; otherwise it is recycled.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.util.Log
import dev.obtafen.core.NotebookVideoAspectRatio
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class VideoPreviewLoader(
    private val viewModel: ExportViewModel,
    private val requestId: Int,
    private val aspectRatio: NotebookVideoAspectRatio,
    private val bitmap: Bitmap?,
) {
    suspend fun load(scope: CoroutineScope) {
        var preview: Bitmap? = null
        try {
            try {
                withContext(viewModel.dispatcher) {
                    val encoded = kotlin.jvm.internal.Ref.ObjectRef<ByteArray?>()
                    CoverRenderJob2(bitmap, viewModel, encoded, aspectRatio).run()
                    preview = encoded.element?.let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
                }
                scope.ensureActive()
                // Drops the result if an export started, the stage left GENERATING, the generation
                // moved on, or the chosen aspect ratio changed since this job began.
                if (
                    viewModel.exporting ||
                    viewModel.stage != ExportStage.GENERATING ||
                    requestId != viewModel.generation ||
                    viewModel.options.aspectRatio != aspectRatio
                ) return
                viewModel.setCoverBitmap(preview)
                // The view model now owns the bitmap, so clearing the local keeps the finally
                // block from recycling a displayed image.
                preview = null
                viewModel.aspectRatio = aspectRatio
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Log.w("ObtaFen", "Video status preview unavailable", error)
            }
        } finally {
            preview?.recycle()
        }
    }
}
