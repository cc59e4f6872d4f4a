package com.ns.yc.yccustomtextlib.edit.style

import com.ns.yc.yccustomtextlib.edit.span.MyStrikethroughSpan

/** Toggles strike-through over a range of the rich editor. */
class StrikeThroughStyle : NormalStyle<MyStrikethroughSpan>() {
    override fun newSpan(): MyStrikethroughSpan = MyStrikethroughSpan()

    override fun getSpanClass(): Class<MyStrikethroughSpan> = MyStrikethroughSpan::class.java
}
