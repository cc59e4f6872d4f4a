package app.notebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/** Draws the bitmap scaled from a 302-unit-wide layout, overflowing the view's edges. */
class ScaledBitmapView(private val bitmap: Bitmap, context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Keeps a 302:183 aspect ratio.
        val h = (w * 183f / 302).toInt()
        setMeasuredDimension(w, h)
    }
    override fun onDraw(canvas: Canvas) {
        // Only the width sets the scale, so the drawing keeps its proportions even if the height
        // differs.
        val scaleX = width.toFloat() / (302f)
        // Both axes use the same scale; the bitmap starts at (-20, -20) in layout units.
        val leftE = -20 * scaleX
        val topE  = -20 * scaleX
        // Overflows 20 units right (302 + 20) and 36 below (183 + 36); at width 604 the rectangle
        // is (-40, -40, 644, 438).
        val rightE = 322 * scaleX
        val bottomE = 219 * scaleX
        val dst = RectF(leftE, topE, rightE, bottomE)
        // A null source rectangle stretches the whole bitmap into dst.
        canvas.drawBitmap(bitmap, null, dst, paint)
    }
}
