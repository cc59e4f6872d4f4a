/*
 * Draws a checkbox in a 24-by-24 drawing space that is scaled to its bounds. It draws a stroked
 * outline when unchecked, and a filled rounded square with a stroked check mark when the checked
 * flag is in the drawable's state. Because it reports itself stateful, each state change redraws
 * it. The alpha passed to setAlpha is multiplied into each colour's own alpha at draw time.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import app.util5.AppUtils.Companion.dpToPx

class CheckBoxDrawable(
    private val checkedColor: Int,
    private val checkMarkColor: Int,
    private val uncheckedColor: Int
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var drawAlpha = 255
    /**
     * The check-mark points are in the same 24-unit space as the box, so the canvas scale in draw
     * sizes both together.
     */
    private val checkPath = Path().apply {
        moveTo(6.5f, 12.5f)
        lineTo(10.2f, 16.2f)
        lineTo(17.8f, 8.6f)
    }

    override fun isStateful(): Boolean = true

    override fun onStateChange(state: IntArray): Boolean {
        invalidateSelf()
        return true
    }

    override fun getIntrinsicWidth(): Int = 24.dpToPx()

    override fun getIntrinsicHeight(): Int = 24.dpToPx()

    override fun draw(canvas: Canvas) {
        val checked = state.contains(android.R.attr.state_checked)
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(bounds.width() / 24f, bounds.height() / 24f)
        paint.color = if (checked) checkedColor else uncheckedColor
        // Setting color also replaced the alpha, so the two are multiplied: a colour with alpha
        // 255 and a drawAlpha of 128 gives 255*128/255 = 128.
        paint.alpha = paint.alpha * drawAlpha / 255
        paint.style = if (checked) Paint.Style.FILL else Paint.Style.STROKE
        paint.strokeWidth = 2f
        canvas.drawRoundRect(4f, 4f, 20f, 20f, 2f, 2f, paint)
        if (checked) {
            paint.color = checkMarkColor
            paint.alpha = paint.alpha * drawAlpha / 255
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2.4f
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeJoin = Paint.Join.ROUND
            canvas.drawPath(checkPath, paint)
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
