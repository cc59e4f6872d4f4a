/*
 * Renders one page preview off the main thread and installs it in the preview views, handing
 * ownership of the new bitmap to currentBitmap. The page is drawn on the IO dispatcher into a
 * local holder; afterward, back in the caller's context, the image view, aspect ratio and error
 * view are updated. Failures show a localized error text, cancellation leaves the screen as it
 * was, and any bitmap not handed over is recycled.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.work.impl.model.l_2
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sync.segments.PageSource

class PreviewLoadTask(
    private val file: File?,
    private val source: PageSource,
    private val options: RenderOptions,
    private val size: Int,
    private val theme: PaperPalette,
    private val useCache: Boolean,
    private val container: FrameLayout,
    private val pageLayout: ActionButtonFactory,
    private val imageView: ImageView,
    private val errorView: TextView,
    private val strings: l_2,
    private val loadedBitmap: Ref.ObjectRef<Bitmap?>,
    private val currentBitmap: Ref.ObjectRef<Bitmap?>,
    private val aspectRatio: Ref.FloatRef,
) {
    suspend fun load() {
        val result = Ref.ObjectRef<Bitmap?>()
        try {
            withContext(Dispatchers.IO) {
                PdfPageRenderCoroutine(source, result, options, size, theme, useCache, loadedBitmap).invoke()
            }
            // The aspect ratio is only refreshed when a source file is present.
            if (file != null) {
                // Throws when rendering produced no bitmap; the generic catch then shows the error
                // text.
                val bitmap = requireNotNull(result.element)
                aspectRatio.element = bitmap.width.toFloat() / bitmap.height
                PaperRenderer.fitPreviewToLayout(container, pageLayout, aspectRatio, imageView)
            }
            imageView.setImageBitmap(result.element)
            // The previously shown bitmap is recycled only after the image view points to the new
            // one, and result is cleared so the finally block does not recycle the displayed
            // bitmap.
            currentBitmap.element?.recycle()
            currentBitmap.element = result.element
            result.element = null
            errorView.visibility = View.GONE
        } catch (e: CancellationException) {
            // Cancellation ends the load quietly.
        } catch (e: Exception) {
            errorView.text = strings.A("pdfPreviewFailed")
            errorView.visibility = View.VISIBLE
        } finally {
            result.element?.recycle()
        }
    }
}
