/*
 * Horizontal scroll container for a metadata value, with the scrollbar and overscroll effect
 * turned off. Normally the child is measured as HorizontalScrollView does and may scroll; with
 * compact set, the child is capped at the visible width.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView

class DiaryMetadataValueScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    /**
     * A re-layout is requested only when the value actually changes.
     */
    var compact = false; set(value) { if (field != value) { field = value; requestLayout() } }
    init { isHorizontalScrollBarEnabled = false; overScrollMode = View.OVER_SCROLL_NEVER }
    override fun measureChildWithMargins(child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int) {
        if (!compact) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed)
            return
        }
        // In compact mode the child may not grow wider than the visible area
        val availableWidth = MeasureSpec.getSize(parentWidthMeasureSpec) - paddingLeft - paddingRight - widthUsed
        // For example, width 200 with 8px padding on each side and no used width gives AT_MOST
        // 184; a negative result is floored to 0.
        val clampedWidth = if (availableWidth < 0) 0 else availableWidth
        child.measure(MeasureSpec.makeMeasureSpec(clampedWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    }
}
