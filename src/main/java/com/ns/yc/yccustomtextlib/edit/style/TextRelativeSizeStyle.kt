/*
 * Rewrites the size spans of a range in an Editable. applyStyle strips MyTextSizeSpan and
 * MyTextRelativeSizeSpan from the range, keeping the parts of each span that lie outside it, then
 * sets the new relative span and joins touching relative spans of equal proportion across the
 * whole text. Clearing runs before the new span is set, since otherwise the clear would also pick
 * up and remove the new one.
 */
package com.ns.yc.yccustomtextlib.edit.style

import android.text.Editable
import android.text.Spannable
import com.ns.yc.yccustomtextlib.edit.span.MyTextRelativeSizeSpan
import com.ns.yc.yccustomtextlib.edit.span.MyTextSizeSpan
import kotlin.math.abs

/**
 * Applies a relative text size to a range, replacing any absolute [MyTextSizeSpan] and
 * [MyTextRelativeSizeSpan] applications in that range.
 * When [scale] is approximately `1` (body), the range is left without a size span.
 */
class TextRelativeSizeStyle(private val scale: Float) {

    /**
     * Each span that getSpans returns is removed and rebuilt as up to two copies outside the
     * range. For example, a span on 2..10 cleared on 4..6 becomes 2..4 and 6..10, and the copies
     * always use SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private fun clearAbsoluteSizeSpans(editable: Editable, start: Int, end: Int) {
        for (span in editable.getSpans(start, end, MyTextSizeSpan::class.java)) {
            val s = editable.getSpanStart(span)
            val e = editable.getSpanEnd(span)
            editable.removeSpan(span)
            if (s < start) {
                editable.setSpan(MyTextSizeSpan(span.size, span.unit), s, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (e > end) {
                editable.setSpan(MyTextSizeSpan(span.size, span.unit), end, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun clearRelativeSizeSpans(editable: Editable, start: Int, end: Int) {
        for (span in editable.getSpans(start, end, MyTextRelativeSizeSpan::class.java)) {
            val s = editable.getSpanStart(span)
            val e = editable.getSpanEnd(span)
            editable.removeSpan(span)
            if (s < start) {
                editable.setSpan(MyTextRelativeSizeSpan(span.proportion), s, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (e > end) {
                editable.setSpan(MyTextRelativeSizeSpan(span.proportion), end, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Adjacent ranges that carry the same [MyTextRelativeSizeSpan.proportion] are merged into one span.
     */
    private fun mergeEquivalentRelativeSizeSpans(editable: Editable) {
        // Spans with a negative position are dropped, and sorting by start then end lets a chain
        // of adjacent spans be walked left to right.
        val spans = editable.getSpans(0, editable.length, MyTextRelativeSizeSpan::class.java)
            .filter { editable.getSpanStart(it) >= 0 && editable.getSpanEnd(it) >= 0 }
            .sortedWith(compareBy<MyTextRelativeSizeSpan> { editable.getSpanStart(it) }.thenBy { editable.getSpanEnd(it) })
        if (spans.isEmpty()) return
        var current = spans.first()
        var curStart = editable.getSpanStart(current)
        var curEnd = editable.getSpanEnd(current)
        for (next in spans.drop(1)) {
            val ns = editable.getSpanStart(next)
            val ne = editable.getSpanEnd(next)
            // Needs exact float equality and exact adjacency. For example, 1.5 on 0..3, 3..7 and
            // 7..9 collapse into one span on 0..9, because current becomes the merged span before
            // the next comparison.
            if (current.proportion == next.proportion && curEnd == ns) {
                editable.removeSpan(current)
                editable.removeSpan(next)
                current = MyTextRelativeSizeSpan(current.proportion)
                editable.setSpan(current, curStart, ne, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                curEnd = ne
            } else {
                current = next
                curStart = ns
                curEnd = ne
            }
        }
    }

    fun applyStyle(editable: Editable, start: Int, end: Int) {
        clearAbsoluteSizeSpans(editable, start, end)
        clearRelativeSizeSpans(editable, start, end)
        // body: leave normal size only after clearing absolute/relative wrappers
        if (abs(scale - BODY_SCALE) > SCALE_EPSILON) {
            editable.setSpan(MyTextRelativeSizeSpan(scale), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Runs over the whole text, so restyling 4..6 of a 1.2 span on 0..10 at 1.2 rejoins the
        // two remnants and the new span into one span on 0..10.
        mergeEquivalentRelativeSizeSpans(editable)
    }

    private companion object {
        const val BODY_SCALE = 1.0f
        const val SCALE_EPSILON = 0.001f
    }
}
