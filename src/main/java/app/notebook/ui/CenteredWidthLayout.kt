/*
 * Shows one child view at the full height and at most maxWidthDp wide. onMeasure sizes the child
 * and takes the whole given space for itself, and onLayout then centres the child horizontally at
 * the top.
 */
package app.notebook.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** Holds [content] centred horizontally and at most [maxWidthDp] wide; the rest of the width stays empty. */
class CenteredWidthLayout(
    context: Context,
    val content: View,
    private val maxWidthDp: Int,
) : FrameLayout(context) {
    init {
        addView(content)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The dp cap is converted to pixels. For example, 600 dp at density 2.0 is 1200 px, so a
        // 1440 px width measures the content at 1200 px, and onLayout offsets it by 120 px.
        val maxWidth = (maxWidthDp * resources.displayMetrics.density).toInt()
        val contentWidth = if (width > maxWidth) maxWidth else width
        content.measure(
            MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Integer division rounds down, so an odd spare pixel goes to the right margin.
        val offset = (right - left - content.measuredWidth) / 2
        content.layout(offset, 0, offset + content.measuredWidth, content.measuredHeight)
    }
}
