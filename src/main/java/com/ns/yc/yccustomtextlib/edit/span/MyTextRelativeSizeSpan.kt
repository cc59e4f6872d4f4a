package com.ns.yc.yccustomtextlib.edit.span

import android.text.style.RelativeSizeSpan
import text.align.ValueProvider

/**
 * Text size of a range of the rich editor relative to the body size (1.0 = body); get() copies
 * the span.
 */
class MyTextRelativeSizeSpan(proportion: Float) : RelativeSizeSpan(proportion), ValueProvider {
    override fun `get`(): Any = MyTextRelativeSizeSpan(sizeChange)

    /** The factor this span scales the text by. */
    val proportion: Float
        get() = sizeChange
}
