/*
 * An alignment span whose get returns a new span with the same alignment each time it is called.
 */
package com.ns.yc.yccustomtextlib.edit.span

import android.text.Layout
import android.text.style.AlignmentSpan
import text.align.ValueProvider

class MyTextAlignSpan(@JvmField val textAlignment: Layout.Alignment): AlignmentSpan.Standard(textAlignment), ValueProvider {
    override fun get(): Any  = MyTextAlignSpan(textAlignment)
}
