package spans

import android.text.Spannable
import android.text.Spanned

/** Span helpers for text built piece by piece. */
object SpanUtils {
    /** Sets [what] on [start]..[end] (exclusive) of [spannable], not growing at either edge. */
    @JvmStatic
    fun applySpan(spannable: Spannable, what: Any, start: Int, end: Int) {
        spannable.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
