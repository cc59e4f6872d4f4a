/*
 * A background color span that keeps its color but leaves the text paint untouched, because
 * updateDrawState is empty. get returns a new span with the same color.
 */
package com.ns.yc.yccustomtextlib.edit.span

import android.text.TextPaint
import android.text.style.BackgroundColorSpan
import text.align.ValueProvider

class MyTextBackgroundColorSpan(@JvmField val color: Int) : BackgroundColorSpan(color), ValueProvider {
    override fun updateDrawState(textPaint: TextPaint) {}
    override fun `get`(): Any {
        return MyTextBackgroundColorSpan(color)
    }
}
