/*
 * Aligns paragraphs by giving NormalStyle MyTextAlignSpan as its span type and a factory that
 * builds that span from alignment.
 */
package com.ns.yc.yccustomtextlib.edit.style

import android.text.Layout
import com.ns.yc.yccustomtextlib.edit.span.MyTextAlignSpan

/**
 * des:对齐方式
 */
class TextAlignStyle(val alignment: Layout.Alignment) : NormalStyle<MyTextAlignSpan>() {
    override fun newSpan(): MyTextAlignSpan {
        return MyTextAlignSpan(alignment)
    }

    override fun getSpanClass(): Class<MyTextAlignSpan> {
        return MyTextAlignSpan::class.java
    }
}
