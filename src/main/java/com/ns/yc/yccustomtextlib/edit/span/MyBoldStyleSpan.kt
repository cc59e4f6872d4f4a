/*
 * Draws text in a real bold typeface instead of fake bold, both when drawing and when measuring,
 * so the measured width matches the drawn glyphs. The style argument is only passed on to
 * StyleSpan, and the italic flag is kept from the paint's current typeface. get returns a new bold
 * instance.
 */
package com.ns.yc.yccustomtextlib.edit.span

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.StyleSpan
import app.diary.importer.CommonUtils
import text.align.ValueProvider

class MyBoldStyleSpan(style: Int) : StyleSpan(style), ValueProvider {
    override fun updateDrawState(ds: TextPaint) {
        applyBoldStyle(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyBoldStyle(paint)
    }

    override fun `get`(): Any = MyBoldStyleSpan(Typeface.BOLD)

    companion object {
        @JvmStatic
        fun applyBoldStyle(paint: TextPaint) {
            // Fake bold is cleared so the heavier typeface is not thickened a second time.
            paint.isFakeBoldText = false
            val oldStyle: Typeface? = paint.typeface
            val isItalic: Boolean = oldStyle != null && oldStyle.isItalic
            // For example, weight 600 becomes 750, while 400 or a missing typeface becomes 700.
            val typefaceWeight: Int =
                if (oldStyle != null) oldStyle.weight else 400
            // An already semi-bold typeface gets a heavier bold weight
            paint.typeface = CommonUtils.createTypeface(
                if (typefaceWeight >= 550) 750 else 700,
                isItalic
            )
        }
    }
}
