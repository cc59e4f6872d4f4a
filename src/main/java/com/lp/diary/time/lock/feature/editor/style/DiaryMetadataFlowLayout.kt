/*
 * Lays out visible children one per row or, when compact is true, wraps them into rows separated
 * by horizontalSpacing and verticalSpacing. onMeasure computes every child's rectangle into
 * childRects, and onLayout only replays those rectangles, mirrored for RTL, so layout relies on
 * the preceding measure pass. Setting any of the three properties requests a new layout.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import java.util.LinkedHashMap
import app.util5.AppUtils

class DiaryMetadataFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    /**
     * Each setter requests layout even when the value is unchanged.
     */
    var compact = false; set(value) { field = value; requestLayout() }; var horizontalSpacing = AppUtils.dpToPx(20); set(value) { field = value; requestLayout() }; var verticalSpacing = 0; set(value) { field = value; requestLayout() }
    /**
     * Insertion order follows child order; GONE children are left out, so onLayout never places
     * them.
     */
    private val childRects = LinkedHashMap<View, Rect>()
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams = LayoutParams(context, attrs)
    override fun generateLayoutParams(p: LayoutParams): LayoutParams = LayoutParams(p)
    override fun generateDefaultLayoutParams(): LayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthLimit = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val availableWidth = if (widthLimit < 0) 0 else widthLimit
        childRects.clear()
        var x = 0
        var y = 0
        var lineHeight = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == View.GONE) continue
            // Outside compact mode a child gets exactly the full width; in compact mode it may be
            // narrower.
            child.measure(MeasureSpec.makeMeasureSpec(availableWidth, if (compact) MeasureSpec.AT_MOST else MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // Outside compact mode every child starts a new row
            if (x > 0 && (!compact || x + childWidth > availableWidth)) {
                x = 0
                y += lineHeight + if (compact) verticalSpacing else 0
                lineHeight = 0
            }
            childRects[child] = Rect(paddingLeft + x, paddingTop + y, paddingLeft + x + childWidth, paddingTop + y + childHeight)
            // Outside compact mode x advances by the whole width, so the next child always wraps.
            // In compact mode with width 300 and spacing 40, children of 120 and 200 wrap because
            // 160 + 200 > 300. The first child on a row never wraps, since x is 0.
            x += childWidth + if (compact) horizontalSpacing else availableWidth
            lineHeight = Math.max(lineHeight, childHeight)
        }
        // Height covers the top padding, all rows above the last, the last row's tallest child and
        // the bottom padding.
        setMeasuredDimension(resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec), resolveSize(paddingTop + y + lineHeight + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for ((child, rect) in childRects) {
            // RTL mirrors each rect across the full width, padding included.
            val start = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) width - rect.right else rect.left
            child.layout(start, rect.top, start + rect.width(), rect.bottom)
        }
    }
}
