package com.ns.yc.yccustomtextlib.edit.style

import com.ns.yc.yccustomtextlib.edit.span.MyUnderlineSpan

/** Toggles underline over a range of the rich editor. */
class UnderlineStyle : NormalStyle<MyUnderlineSpan>() {
    override fun newSpan(): MyUnderlineSpan = MyUnderlineSpan()

    override fun getSpanClass(): Class<MyUnderlineSpan> = MyUnderlineSpan::class.java
}
