package curve

import android.graphics.PointF

/**
 * The two control points of one cubic Bézier segment of a smoothed curve.
 */
class CubicControlPoints {
    var firstControl: PointF = PointF()
    var secondControl: PointF = PointF()
}
