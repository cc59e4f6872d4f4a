/*
 * Abstract base for a drawable sized by its subclass, which supplies width, height and drawing.
 * The base turns that size into corner points, optionally mirrored, and a center, and holds
 * reusable matrix and point buffers.
 */
package drawtransform

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable

abstract class DrawableBounds(val drawable: Drawable) {
    val bounds: RectF = RectF()
    val center: FloatArray = FloatArray(2)
    var flipped: Boolean = false
    val matrix: Matrix = Matrix()
    val matrixValues: FloatArray = FloatArray(9)
    val scratchPoints: FloatArray = FloatArray(8)
    val dstPoints: FloatArray
    val tmpPoints: FloatArray

    init {
        dstPoints = FloatArray(8)
        tmpPoints = FloatArray(8)
    }

    // Writes the four corners as x/y pairs, mirrored horizontally when flipped
    fun fillCorners(points: FloatArray) {
        // Needs at least 8 slots, in the order top-left, top-right, bottom-left, bottom-right. For
        // width 100 and height 50, unflipped gives (0,0),(100,0),(0,50),(100,50). Flipped gives
        // (100,0),(0,0),(100,50),(0,50).
        if (!flipped) {
            points[0] = 0.0f
            points[1] = 0.0f
            points[2] = getWidth().toFloat()
            points[3] = 0.0f
            points[4] = 0.0f
            points[5] = getHeight().toFloat()
            points[6] = getWidth().toFloat()
            points[7] = getHeight().toFloat()
            return
        }
        points[0] = getWidth().toFloat()
        points[1] = 0.0f
        points[2] = 0.0f
        points[3] = 0.0f
        points[4] = getWidth().toFloat()
        points[5] = getHeight().toFloat()
        points[6] = 0.0f
        points[7] = getHeight().toFloat()
    }

    abstract fun draw(canvas: Canvas?)

    fun getCenter(dst: PointF) {
        // Multiplying by 1.0f makes the halving a float division, so a width of 5 gives 2.5 rather
        // than 2.
        dst.set(getWidth() * 1.0f / 2.0f, getHeight() * 1.0f / 2.0f)
    }

    abstract fun getHeight(): Int

    abstract fun getWidth(): Int
}
