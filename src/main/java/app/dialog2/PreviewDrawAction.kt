/*
 * Builds a drawing step that paints one vertical slice of a view onto the renderer's current page.
 * The clip and transforms are applied between save and restoreToCount, so they do not carry over
 * to later drawing on the same canvas.
 */
package app.dialog2

import android.graphics.RectF
import android.view.View
import kotlin.jvm.internal.Ref

/** Draws [target] onto the renderer's canvas, clipped to a slice of [dy] pixels below its current offset. */
internal fun PreviewDrawAction(
    startY: Ref.FloatRef,
    dy: Float,
    target: View,
    heightRef: Ref.FloatRef,
    owner: DiaryPdfRenderer
): () -> Unit = {
    val canvas = owner.canvas
    val margins = owner.margins
    checkNotNull(canvas)
    val save = canvas.save()
    try {
        val left = margins.left.toFloat()
        val top = owner.offsetY
        // Example: pageWidth 600, left and right margins 40, offsetY 100 and dy 200 give a clip
        // from (40,100) to (560,300).
        canvas.clipRect(left, top, (owner.pageWidth - margins.right).toFloat(), dy + top)
        canvas.translate(margins.left.toFloat(), owner.offsetY)
        val scale = owner.scale
        canvas.scale(scale, scale)
        // Applied after scale, so startY is in view units: the view row at startY lands at offsetY
        // on the page.
        canvas.translate(0.0f, -startY.element)
        // The rect passed covers the visible part of the view, from startY down by heightRef.
        owner.prepareView(
            target,
            RectF(0.0f, startY.element, target.width.toFloat(), startY.element + heightRef.element)
        )
        target.draw(canvas)
    } finally {
        canvas.restoreToCount(save)
    }
}
