/*
 * Watches layout changes of a cover thumbnail, keeping its preview shadow aligned with the drawn
 * image and starting a larger render once the view outgrows every size rendered or requested so
 * far. The size refs, job ref and busy flag are shared with the CoverPreviewLoader that each
 * launch receives. Because a newer launch cancels the previous job, at most one render job is
 * kept.
 */
package app.notebook.ui

import android.view.View
import android.widget.ImageView
import app.common.util.getImageContentRect
import dev.obtafen.ui.CoverPreviewShadow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import notebook.CoverStyle
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal class CoverSizeListener(
    private val preview: CoverPreviewShadow?,
    private val thumbnail: ImageView,
    private val source: CoverStyle,
    private val resizeEnabled: Boolean,
    private val lastSize: kotlin.jvm.internal.Ref.IntRef,
    private val pendingSize: kotlin.jvm.internal.Ref.IntRef,
    private val renderJob: kotlin.jvm.internal.Ref.ObjectRef<Job?>,
    private val busy: kotlin.jvm.internal.Ref.BooleanRef,
    private val spinner: android.widget.ProgressBar,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val dialog: android.app.Dialog,
    private val owner: NotebookEditorView,
    private val path: String) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val thumb = thumbnail
        val shadow = preview
        val source = source
        if (shadow != null) {
            shadow.updateShadow(
                getImageContentRect(thumb),
                source.isLightColorway
            )
        }
        // The shadow is updated even when resizing is off or the view has no size yet; only the
        // render check is skipped.
        if (!resizeEnabled || thumb.width <= 0 || thumb.height <= 0) return
        val bitmap = (thumb.drawable as? CoinBitmapDrawable)?.bitmap
        // Height-to-width ratio of the shown bitmap, or 1.42 when the drawable is not a
        // CoinBitmapDrawable or has no bitmap.
        val ratio = bitmap?.let { it.height.toDouble() / it.width.toDouble() } ?: 1.42
        // For a 300x500 view with ratio 1.42, min(300, 352.1) gives 300, which the next line
        // rounds up to 320.
        val needed = ceil(min(thumb.width.toDouble(), thumb.height.toDouble() / ratio)).toInt()
        // round the needed size up to a multiple of 64
        val currentSize = (needed + 63) / 64 * 64
        // Comparing against the larger of the finished and in-flight sizes means smaller or equal
        // layouts never start a new render.
        val rendered = max(lastSize.element, pendingSize.element)
        if (currentSize > rendered) {
            // Cancelling first leaves only one loader writing to the shared refs.
            renderJob.element?.cancel()
            pendingSize.element = currentSize
            busy.element = false
            thumb.visibility = View.INVISIBLE
            shadow?.visibility = View.INVISIBLE
            spinner.visibility = View.VISIBLE
            renderJob.element = scope.launch {
                CoverPreviewLoader(dialog, pendingSize, currentSize, owner, source, path,
                    thumb, lastSize, shadow, spinner, busy).run(this) }
        }
        // While the busy flag is set, the thumbnail is rescaled on every layout pass.
        if (busy.element) NotebookEditorView.scaleToFit(thumb)
    }

}
