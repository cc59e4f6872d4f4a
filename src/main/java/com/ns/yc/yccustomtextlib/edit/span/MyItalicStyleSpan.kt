package com.ns.yc.yccustomtextlib.edit.span

import android.graphics.Typeface
import android.text.style.StyleSpan
import text.align.ValueProvider

/** Italic over a range of the rich editor; get() copies the span. */
class MyItalicStyleSpan : StyleSpan(Typeface.ITALIC), ValueProvider {
    override fun `get`(): Any = MyItalicStyleSpan()
}
