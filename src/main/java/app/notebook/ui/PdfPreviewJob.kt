/*
 * Renders one PDF preview page and shows it only if the render generation and the requested page
 * are still current. A render that is cancelled, outdated or failed leaves its bitmap in unused,
 * which the finally block recycles.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.view.View
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun NotebookPdfExportDialog.runPdfPreview(
    renderer: PageRenderer,
    request: Int,
    page: PaperPalette,
    metrics: Boolean,
    observed: Int,
) {
    val layout = preview
    // Recycled at the end unless it was handed to the preview.
    var unused: Bitmap? = null
    try {
        val bitmap = renderer.renderPage(request, page, metrics)
        unused = bitmap
        // Throws if the coroutine was cancelled during rendering, so a late result is dropped.
        coroutineContext.ensureActive()
        if (observed == renderGeneration && request == currentPage) {
            setPreviewBitmap(bitmap)
            unused = null
            loadingSpinner.visibility = View.GONE
            setStatus("", false)
            previewView?.visibility = View.VISIBLE
            if (state == PreviewState.GENERATING && generationTask?.isCancellable == true && layout.getStateImage().drawable == null) {
                // While generation is running, a scaled copy of the sample bitmap is shown once,
                // only when no state image is set yet.
                generationTask?.preview = sampleBitmap?.let { bitmap ->
                    val width = uiStyle.dpToPx(176).coerceAtMost(740)
                    val height = uiStyle.dpToPx(250).coerceAtMost(1050)
                    Bitmap.createScaledBitmap(bitmap, width, height, true)
                }
                setStateImage(generationTask?.preview)
                layout.getStateSpinner().visibility = View.GONE
            }
            expandPreviewButton.isEnabled = true
        }
    } catch (nothing: CancellationException) {
    } catch (e: Exception) {
        // A failure from an outdated render changes nothing on screen.
        if (observed == renderGeneration) {
            loadingSpinner.visibility = View.GONE
            setStatus(strings.A("pdfPreviewFailed"), false)
            retryButton.visibility = View.VISIBLE
        }
    } finally {
        unused?.recycle()
    }
}
