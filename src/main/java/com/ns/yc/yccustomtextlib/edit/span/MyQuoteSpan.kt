/*
 * Replaces the quote stripe with a small tape bitmap drawn at the start of the quoted block. The
 * bitmap is decoded and scaled once in init to 16 by 12 dp. drawLeadingMargin draws it only on the
 * line where the span starts, at the margin's left edge and the line's top. The margin is a fixed
 * 21dp on every line.
 */
package com.ns.yc.yccustomtextlib.edit.span

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.text.Layout
import android.text.Spanned
import android.text.style.QuoteSpan
import com.ns.yc.yccustomtextlib.R
import imaging.MathUtils

class MyQuoteSpan(context: Context?) : QuoteSpan() {
    @JvmField
    val stripeBitmap: Bitmap?

    init {
        // context must not be null, otherwise the !! throws before anything is decoded.
        val decode =
            BitmapFactory.decodeResource(context!!.getResources(), R.drawable.tape)
        val density: Float = Resources.getSystem().getDisplayMetrics().density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. at density 1.5, 16dp
        // gives 24.5 and so 24, and 12dp gives 18.5 and so 18.
        val stripeWidth = (16f * density + 0.5f).toInt()
        val stripeHeight = (12f * density + 0.5f).toInt()
        stripeBitmap = MathUtils.scaleBitmap(decode, stripeWidth, stripeHeight)
    }

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int,
        first: Boolean, layout: Layout
    ) {
        val spanStart: Int = (text as Spanned).getSpanStart(this)

        if (spanStart == start) {
            // These flags are set on the shared paint and stay set after the bitmap is drawn.
            p.setAntiAlias(true)
            p.setDither(true)

            c.drawBitmap(stripeBitmap!!, x * 1f, top * 1f, p)
        }
    }

    override fun getLeadingMargin(first: Boolean): Int {
        val density: Float = Resources.getSystem().getDisplayMetrics().density
        return (21f * density + 0.5f).toInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // A single extra 0 is written after QuoteSpan's own fields.
        dest.writeInt(0)
    }

}
