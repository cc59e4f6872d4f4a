package com.ns.yc.yccustomtextlib.edit.style

import android.graphics.Typeface
import com.ns.yc.yccustomtextlib.edit.span.MyBoldStyleSpan

/** Toggles bold over a range of the rich editor. */
class BoldStyle : NormalStyle<MyBoldStyleSpan>() {
    override fun newSpan(): MyBoldStyleSpan = MyBoldStyleSpan(Typeface.BOLD)

    override fun getSpanClass(): Class<MyBoldStyleSpan> = MyBoldStyleSpan::class.java
}
