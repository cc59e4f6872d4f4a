package dev.obtafen.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import kotlin.math.roundToInt
import notebook.ShadowSpec

/**
 * Draws a two-layer (ambient, then key) drop shadow around a rounded cover outline, clipped so
 * only the part outside the outline shows.
 */
public class CoverPreviewShadow(context: Context) : View(context) {

    /** Blur, offset and opacity of both shadow layers. */
    private var shadowSpec: ShadowSpec = ShadowSpec(0.0, true)

    /** The cover outline. */
    private val path = Path()
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }

    init {
        // Software layer so setShadowLayer blurs the path.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }


    /** Rebuilds the outline and shadow spec for the cover placed at [frame]. */
    fun updateShadow(frame: RectF, light: Boolean) {
        val density = resources.displayMetrics.density
        // ShadowSpec takes the cover width in dp.
        shadowSpec = ShadowSpec((frame.width() / density).toDouble(), light)

        // Right-hand corners rounded by 7% of the width; the outline sits half a dp inside the frame.
        val radius = frame.width() * 0.07f
        val outline = RectF(frame)
        val inset = density * 0.5f
        outline.inset(inset, inset)
        path.reset()
        // Radii go top-left, top-right, bottom-right, bottom-left as x/y pairs; a 200 px wide
        // frame gets 14 px corners.
        path.addRoundRect(
            outline,
            floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f),
            Path.Direction.CW,
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Drawing the path itself would fill the cover area; the clip keeps only the shadow
        // outside it.
        canvas.clipOutPath(path)
        val density = resources.displayMetrics.density.toDouble()
        // Ambient layer first, then the key layer drawn over it with the same path.
        shadowPaint.setShadowLayer(
            (shadowSpec.ambientBlur * density * 1.7).toFloat(),
            0f,
            (shadowSpec.ambientOffset * density).toFloat(),
            Color.argb((shadowSpec.ambientAlpha * 255.0).roundToInt(), 0, 0, 0),
        )
        canvas.drawPath(path, shadowPaint)
        shadowPaint.setShadowLayer(
            (shadowSpec.keyBlur * density * 1.7).toFloat(),
            0f,
            (shadowSpec.keyOffset * density).toFloat(),
            Color.argb((shadowSpec.keyAlpha * 255.0).roundToInt(), 0, 0, 0),
        )
        canvas.drawPath(path, shadowPaint)
        // Leaves the paint without a shadow layer until the next draw sets it again.
        shadowPaint.clearShadowLayer()
        canvas.restore()
    }
}
