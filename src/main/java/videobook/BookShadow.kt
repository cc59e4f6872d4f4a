package videobook

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import notebook.CoverStyle
import notebook.Notebook
import notebook.ShadowSpec
import kotlin.math.roundToInt

/** The notebook's look: its cover. */
val Notebook.appearance: CoverStyle get() = cover

/** The cover as it is drawn: a style that is not a preset falls back to the default one. */
fun CoverStyle.resolve(): CoverStyle = normalized()

/**
 * The colour of the shadow this cover casts: black at ShadowSpec's ambient opacity, fainter under
 * a light colourway (0.10, alpha 26) than under a dark one (0.18, alpha 46).
 */
fun CoverStyle.shadowColor(): Int {
    val spec = ShadowSpec(280.0, isLightColorway)
    return Color.argb((spec.ambientAlpha * 255).roundToInt(), 0, 0, 0)
}

/**
 * The drop shadow under the notebook in the video, for a book [width] units wide whose cover has
 * turned by [angle] half turns (see coverPose), in [color] (CoverStyle.shadowColor). Two layers as
 * in ShadowSpec: a wide, soft ambient one in [color] and a tight key one 1.2 times as dark. As the
 * cover opens (angle up to 0.8) they ease, by smoothstep, from the closed book's sizes (ambient
 * blur width / 70, offset width / 140) to the open book's (blur width * 16 / 280, offset
 * width * 8 / 280), as BlurShadowRenderer does for the reader.
 */
class BookShadow(width: Float, angle: Double, color: Int) {
    /** Blur radius, downward offset and colour of each layer, ambient first. */
    val layers: List<Triple<Float, Float, Int>>
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val t = (angle / 0.8).coerceIn(0.0, 1.0)
        val ease = (t * t * (3 - 2 * t)).toFloat()
        fun mix(closed: Float, open: Float) = closed + (open - closed) * ease
        val unit = width / 280f
        val alpha = Color.alpha(color)
        val keyColor = Color.argb((alpha * 1.2f).toInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
        layers = listOf(
            Triple(mix(width / 70f * 1.7f, 16 * unit), mix(width / 140f, 8 * unit), color),
            Triple(mix(width / 280f * 1.7f, 3 * unit), mix(width / 560f, 2 * unit), keyColor),
        )
    }

    /** Draws the layers around [outline]; the outline itself is clipped out, so only the shadow shows. */
    fun draw(canvas: Canvas, outline: Path) {
        canvas.save()
        canvas.clipOutPath(outline)
        for ((radius, offset, color) in layers) {
            if (Color.alpha(color) == 0) continue
            if (canvas.isHardwareAccelerated) {
                paint.maskFilter = null
                paint.color = Color.BLACK
                paint.setShadowLayer(radius.coerceAtLeast(0.1f), 0f, offset, color)
                canvas.drawPath(outline, paint)
                paint.clearShadowLayer()
            } else {
                paint.color = color
                paint.maskFilter = if (radius > 0f) BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) else null
                canvas.save()
                canvas.translate(0f, offset)
                canvas.drawPath(outline, paint)
                canvas.restore()
            }
        }
        paint.maskFilter = null
        canvas.restore()
    }
}
