package com.ns.yc.yccustomtextlib.edit.span

import android.text.style.StrikethroughSpan
import text.align.ValueProvider

/** Strike-through over a range of the rich editor; get() copies the span. */
class MyStrikethroughSpan : StrikethroughSpan(), ValueProvider {
    override fun `get`(): Any = MyStrikethroughSpan()
}
