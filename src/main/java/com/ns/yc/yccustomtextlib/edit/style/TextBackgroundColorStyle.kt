/*
 * Applies a background colour to text through NormalStyle, then joins touching spans of the same
 * colour so that adjacent runs of one colour end up as a single span. clearStyle is a separate
 * path: it strips colour from a range without toggling and keeps each span's colour on the parts
 * outside the range.
 */
package com.ns.yc.yccustomtextlib.edit.style

import android.text.Editable
import android.text.Spanned
import com.ns.yc.yccustomtextlib.edit.span.MyTextBackgroundColorSpan
import app.common.util.AppContextProvider

/**
 * des:文本背景颜色/高亮
 */
class TextBackgroundColorStyle(val color: Int) :
    NormalStyle<MyTextBackgroundColorSpan>() {
    override fun newSpan(): MyTextBackgroundColorSpan {
        return MyTextBackgroundColorSpan(color)
    }

    override fun getSpanClass(): Class<MyTextBackgroundColorSpan> {
        return MyTextBackgroundColorSpan::class.java
    }

    /**
     * des: 合并相同颜色的span段,确保span连续
     */
    private fun mergeEquivalentSpans(editable: Editable) {
        val allSpans = editable.getSpans(0, editable.length, MyTextBackgroundColorSpan::class.java)

        // 过滤掉位置无效的span
        val list = allSpans.filter { span ->
            val start = editable.getSpanStart(span)
            val end = editable.getSpanEnd(span)
            start >= 0 && end >= 0
        }

        // 按起始位置、结束位置排序
        val sortedList = list.sortedWith(
            compareBy<MyTextBackgroundColorSpan> { editable.getSpanStart(it) }.thenBy { editable.getSpanEnd(it) }
        )

        if (sortedList.isEmpty()) return

        var current = sortedList[0]
        var currentStart = editable.getSpanStart(current)
        var currentEnd = editable.getSpanEnd(current)

        // Walks the spans in start order while current tracks the span being extended. Example:
        // red [0,3), red [3,7), blue [7,9) become red [0,7) and blue [7,9). Only spans that touch
        // exactly are merged; overlapping spans of the same colour stay separate.
        for (i in 1 until sortedList.size) {
            val next = sortedList[i]
            val nextStart = editable.getSpanStart(next)
            val nextEnd = editable.getSpanEnd(next)

            val sameColor = current.color == next.color
            if (sameColor && currentEnd == nextStart) {
                // 相邻扩展
                editable.removeSpan(current)
                editable.removeSpan(next)
                // The merged span is a new object over [currentStart, nextEnd] and becomes
                // current, so a following touching span of that colour extends it further.
                current = MyTextBackgroundColorSpan(current.color)
                AppContextProvider.setSpan(editable, current, currentStart, nextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                current = next
                currentStart = nextStart
            }
            //前进一段距离
            currentEnd = nextEnd
        }
    }

    /**
     * The default for isOverWrite comes from the base declaration, because an override cannot
     * redeclare it. Merging runs after every application, over the whole text.
     */
    override fun applyStyle(
        editable: Editable,
        start: Int,
        end: Int,
        isOverWrite: Boolean
    ) {
        super.applyStyle(editable, start, end, isOverWrite)
        //合并同颜色的span
        mergeEquivalentSpans(editable)
    }

    //清空指定位置的颜色
    fun clearStyle(editable: Editable, start: Int, end: Int) {
        // Unlike applyStyle this never toggles. Every overlapping span is removed and rebuilt in
        // its own colour outside [start, end); for example, a span over [0,10) cleared at [2,4)
        // becomes [0,2) and [4,10).
        val spans = editable.getSpans(start, end, MyTextBackgroundColorSpan::class.java)
        for (span in spans) {
            val spanStart = editable.getSpanStart(span)
            val spanEnd = editable.getSpanEnd(span)

            // Remove the original span
            editable.removeSpan(span)

            // If the original span covered text before the clear area, re-apply a new span for that part
            if (spanStart < start) {
                AppContextProvider.setSpan(editable
                    ,MyTextBackgroundColorSpan(span.color), spanStart, start,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // If the original span covered text after the clear area, re-apply a new span for that part
            if (spanEnd > end) {
                AppContextProvider.setSpan(editable,MyTextBackgroundColorSpan(span.color), end, spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
