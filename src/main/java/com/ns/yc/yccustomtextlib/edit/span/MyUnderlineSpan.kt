package com.ns.yc.yccustomtextlib.edit.span

import android.text.style.UnderlineSpan
import text.align.ValueProvider

/** Underline over a range of the rich editor; get() copies the span. */
class MyUnderlineSpan : UnderlineSpan(), ValueProvider {
    override fun `get`(): Any = MyUnderlineSpan()
}
