package videobook

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Where the front cover stands while the notebook video opens the book. [angle] is the turn of the
 * cover about the spine in half turns: 0 lies closed over the pages, 0.5 stands upright, 1 lies
 * open on the left.
 */
class CoverPose(val angle: Double)

/**
 * The cover's pose for an [openness] from 0 (closed) to 1 (open): a smoothstep, so the cover
 * starts and ends its swing gently. Openness 0 gives exactly angle 0, openness 0.5 gives 0.5.
 */
fun coverPose(openness: Double): CoverPose {
    val t = openness.coerceIn(0.0, 1.0)
    return CoverPose(t * t * (3 - 2 * t))
}

/**
 * Draws the turning front cover hinged at the spine (pageRect.left). Up to an [angle] of 0.5 the
 * outside of the cover ([front], drawn into [pageRect]) shows, scaled in x by cos(π·angle); past
 * 0.5 the inside ([back], the left half of the open book, [bookWidth] wide) shows left of the
 * spine, scaled by -cos(π·angle). The free edge rises towards the viewer by sin(π·angle), so it is
 * drawn up to 6% taller than the spine edge, and the cover darkens as it turns edge-on.
 */
fun drawCoverFlip(canvas: Canvas, front: Bitmap?, back: Bitmap?, pageRect: RectF, bookWidth: Float, angle: Double) {
    val c = cos(PI * angle)
    val lift = sin(PI * angle).toFloat()
    val showsFront = c >= 0
    val bitmap = (if (showsFront) front else back) ?: return
    if (bitmap.isRecycled) return
    val spine = pageRect.left
    val width = (if (showsFront) pageRect.width() else bookWidth) * abs(c).toFloat()
    // Edge-on: nothing to draw.
    if (width < 0.5f) return
    val outer = if (showsFront) spine + width else spine - width
    val grow = pageRect.height() * 0.03f * lift
    val top = pageRect.top
    val bottom = pageRect.bottom
    // Bitmap corners: spine top, outer top, outer bottom, spine bottom (the inside is stored
    // left to right, so its spine is the bitmap's right edge).
    val w = bitmap.width.toFloat()
    val h = bitmap.height.toFloat()
    val src = if (showsFront) {
        floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)
    } else {
        floatArrayOf(w, 0f, 0f, 0f, 0f, h, w, h)
    }
    val dst = floatArrayOf(spine, top, outer, top - grow, outer, bottom + grow, spine, bottom)
    val matrix = Matrix()
    if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) return
    canvas.save()
    canvas.concat(matrix)
    canvas.drawBitmap(bitmap, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
    canvas.restore()
    // Shade: none flat, up to 35% black edge-on.
    val alpha = ((1 - abs(c)) * 0.35 * 255).toInt().coerceIn(0, 255)
    if (alpha > 0) {
        val outline = Path().apply {
            moveTo(dst[0], dst[1])
            lineTo(dst[2], dst[3])
            lineTo(dst[4], dst[5])
            lineTo(dst[6], dst[7])
            close()
        }
        canvas.drawPath(outline, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(alpha, 0, 0, 0) })
    }
}
