package com.ns.yc.yccustomtextlib.edit.style

import com.ns.yc.yccustomtextlib.edit.span.MyTextSizeSpan

/**
 * Applies an absolute text size, in dp, to a range of the rich editor.
 */
class TextSizeStyle(val size: Int) : NormalStyle<MyTextSizeSpan>() {
    override fun newSpan(): MyTextSizeSpan = MyTextSizeSpan(size)

    override fun getSpanClass(): Class<MyTextSizeSpan> = MyTextSizeSpan::class.java
}
