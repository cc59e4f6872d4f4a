/*
 * Renders a cover preview off the main thread and shows it in a dialog, hiding the progress bar
 * and revealing the image and shadow. Rendering goes through CoverRenderLoader on the Default
 * dispatcher, and the result is applied only if the dialog, size token, style and paper color
 * still match the request. If rendering fails, the image is scaled to fit instead and the shared
 * fallback flag is set. The Ref holders are shared with the caller, and this class writes the
 * rendered width and the fallback flag into them.
 */
package app.notebook.ui

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import app.ui.image.imageContentRect
import dev.obtafen.ui.CoverPreviewShadow
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import notebook.CoverStyle
import java.util.concurrent.CancellationException

class CoverPreviewLoader(
    private val dialog: Dialog,
    private val token: Ref.IntRef,
    private val size: Int,
    private val editor: NotebookEditorView,
    private val style: CoverStyle,
    private val key: String,
    private val image: ImageView,
    private val width: Ref.IntRef,
    private val shadow: CoverPreviewShadow?,
    private val progress: ProgressBar,
    private val fallbackFlag: Ref.BooleanRef,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val drawable = withContext(Dispatchers.Default) {
                CoverRenderLoader(
                    /* editor = */ editor,
                    /* cover = */ style,
                    /* key = */ key,
                    /* size = */ size
                ).invoke(this)
            }
            // Stops here if the calling coroutine was cancelled during rendering, before any view
            // is touched.
            scope.ensureActive()
            // Drops the result if the state it was built for has changed: a render for size 480 is
            // discarded once token.element holds 720, or once the dialog is closed.
            if (!dialog.isShowing ||
                token.element != size ||
                editor.coverOptions != style ||
                editor.pageOptions.paperColor != key
            ) return
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            image.setImageDrawable(drawable)
            width.element = drawable.bitmap.width
            image.visibility = View.VISIBLE
            shadow?.visibility = View.VISIBLE
            progress.visibility = View.GONE
            shadow?.updateShadow(
                frame = image.imageContentRect(),
                light = style.isLightColorway
            )
        } catch (error: CancellationException) {
            // Rethrown so that cancellation propagates instead of being treated as a render
            // failure.
            throw error
        } catch (error: Exception) {
            // The fallback checks only the dialog and the token, not the style or paper color.
            if (dialog.isShowing && token.element == size) {
                fallbackFlag.element = true
                NotebookEditorView.scaleToFit(image)
                image.visibility = View.VISIBLE
                shadow?.visibility = View.VISIBLE
                progress.visibility = View.GONE
                shadow?.updateShadow(
                    frame = image.imageContentRect(),
                    light = style.isLightColorway
                )
            }
            Log.w(NotebookEditorView::class.java.simpleName, "Cover preview could not be prepared", error)
        }
    }
}
