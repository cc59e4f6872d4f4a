package com.ns.yc.yccustomtextlib.edit.span

import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import text.align.ValueProvider

/**
 * Absolute text size of a range of the rich editor. [unit] is a TypedValue unit
 * (COMPLEX_UNIT_DIP by default, the unit the editor's sizes are in); get() copies the span.
 */
class MyTextSizeSpan(size: Int, @JvmField val unit: Int = TypedValue.COMPLEX_UNIT_DIP) :
    AbsoluteSizeSpan(size, unit == TypedValue.COMPLEX_UNIT_DIP), ValueProvider {
    override fun `get`(): Any = MyTextSizeSpan(size, unit)
}
