/*
 * Draws a rounded-rectangle outline whose stroke fades vertically from startColor at the top to
 * endColor at the bottom. Every size scales with the density given to the constructor. Each bounds
 * change rebuilds the gradient so it spans exactly the inset rectangle, and draw paints nothing
 * while that rectangle is empty.
 */
package app.media

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

class GradientBorderDrawable(
    private val startColor: Int,
    density: Float,
    private val endColor: Int
) : Drawable() {

    private val bounds: RectF =
        RectF()

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density * 0.75f
    }

    /**
     * With density 2 the stroke is 1.5 px, the inset 2.75 px and the corner radius 26 - 2.75 =
     * 23.25 px.
     */
    private val inset = density * 1.375f
    private val cornerRadius = 13f * density - inset

    override fun onBoundsChange(bounds: Rect) {
        this.bounds.set(bounds)
        this.bounds.inset(inset, inset)
        // Bounds no wider or taller than twice the inset leave an empty rect, so the previous
        // shader stays and draw returns early.
        if (!this.bounds.isEmpty) {
            paint.shader = LinearGradient(
                0f, this.bounds.top, 0f, this.bounds.bottom,
                startColor, endColor, Shader.TileMode.CLAMP
            )
        }
    }

    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty) return
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
