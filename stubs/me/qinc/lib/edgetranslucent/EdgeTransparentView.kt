// Stand-in for EdgeTranslucent's EdgeTransparentView (me.qinc.lib.edgetranslucent), which no
// registry here serves: a container whose children fade out towards its top and bottom edges.
package me.qinc.lib.edgetranslucent

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

class EdgeTransparentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Height of the faded band at each edge. */
    private val edgeWidth = 20f * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (width == 0 || height == 0) {
            super.dispatchDraw(canvas)
            return
        }
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        val band = minOf(edgeWidth, height / 2f)
        // Erase the children gradually: fully at the very edge, not at all band pixels inside.
        paint.shader = LinearGradient(0f, 0f, 0f, band, 0xFF000000.toInt(), 0, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), band, paint)
        paint.shader = LinearGradient(0f, height - band, 0f, height.toFloat(), 0, 0xFF000000.toInt(), Shader.TileMode.CLAMP)
        canvas.drawRect(0f, height - band, width.toFloat(), height.toFloat(), paint)
        canvas.restoreToCount(layer)
    }
}
