/*
 * Draws a fixed checkbox glyph. It paints a filled circle and then strokes either a check mark or
 * a right-pointing arrow. Both shapes are defined in fixed design coordinates and scaled to the
 * drawable's bounds. The checked state and all colors are set at construction.
 */
package app.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class CheckboxDrawable(
    val checkColor: Int,
    val fillColor: Int,
    val strokeColor: Int,
    val checked: Boolean
) : Drawable() {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // Maps a 22-unit design space onto the bounds. For example, 44x44 bounds scale by 2, so
        // the radius-11 circle centred at (11,11) exactly fills them.
        canvas.scale(bounds.width() / 22f, bounds.height() / 22f)

        paint.style = Paint.Style.FILL
        paint.color = if (checked) Color.rgb(107, 198, 127) else fillColor
        canvas.drawCircle(11f, 11f, 11f, paint)

        // The icon is inset by 4 units, and its 24-unit grid is scaled to 14 units. It therefore
        // spans 4..18 and is centred in the 22-unit circle.
        canvas.translate(4f, 4f)
        canvas.scale(14f / 24f, 14f / 24f)
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.color = if (checked) checkColor else strokeColor
        paint.strokeWidth = if (checked) 3f else 1.5f

        val path = Path()
        if (checked) {
            path.moveTo(4.25f, 13.5f)
            path.lineTo(8.75f, 18f)
            path.lineTo(19.75f, 6f)
        } else {
            path.moveTo(13f, 17.9995f)
            path.lineTo(19f, 11.9995f)
            path.lineTo(13f, 5.99951f)
            path.moveTo(18.5f, 11.9995f)
            path.lineTo(5f, 11.9995f)
        }
        canvas.drawPath(path, paint)

        canvas.restore()
    }

    /**
     * Alpha and color filters are ignored, so the colors come only from the constructor and the
     * fixed checked fill.
     */
    override fun setAlpha(alpha: Int) = Unit

    override fun setColorFilter(colorFilter: ColorFilter?) = Unit

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
