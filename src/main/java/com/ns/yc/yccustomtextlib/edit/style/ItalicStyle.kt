package com.ns.yc.yccustomtextlib.edit.style

import com.ns.yc.yccustomtextlib.edit.span.MyItalicStyleSpan

/** Toggles italic over a range of the rich editor. */
class ItalicStyle : NormalStyle<MyItalicStyleSpan>() {
    override fun newSpan(): MyItalicStyleSpan = MyItalicStyleSpan()

    override fun getSpanClass(): Class<MyItalicStyleSpan> = MyItalicStyleSpan::class.java
}
