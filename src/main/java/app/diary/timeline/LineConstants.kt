package app.diary.timeline

import android.content.res.Resources

/**
 * Sizes of the timeline's dashed axis and of the gaps in a timeline card, in pixels of the
 * device's density.
 */
object LineConstants {
    private fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density

    val strokeWidth: Float get() = dp(1f)
    val dashLength: Float get() = dp(4f)
    val dashGap: Float get() = dp(3f)
    val lineX: Float get() = dp(20f)
    val lineOffsetY: Int get() = dp(6f).toInt()

    val photoMarginBelowBody: Int get() = dp(8f).toInt()
    val photoMarginBelowTitle: Int get() = dp(6f).toInt()
    val contentPaddingTop: Int get() = dp(12f).toInt()
    val emptyContentPaddingTop: Int get() = dp(4f).toInt()
}
