/*
 * Draws a mood chart: three horizontal guide lines, then one trend line through daily mood scores,
 * stroked with a two-colour diagonal gradient taken from the theme. setMoodData stores one score
 * per MoodState (1.5, 0 or -1.5) and invalidates; drawContent rescales the scores to [0, 1],
 * places them through mapToCanvas, and hands three or more points to drawPolynomialCurve, which
 * solves for a polynomial through them and samples it about once per pixel. If that throws,
 * drawLineByCubic draws cubic Bézier segments through the same points instead. Both methods first
 * pass the points through adjustPoints, which drops inner points of monotonic runs, replaces flat
 * runs with an extra point, and spaces the result evenly across the width. The guide-line
 * positions and stroke width live in the companion object, so every instance shares them.
 */
package com.lp.diary.time.lock.feature.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import com.lp.common.core.base.view.BaseDrawView
import com.lp.diary.time.lock.R
import curve.CubicControlPoints
import app.util6.ErrorReporter
import app.common.util.ColorResolver
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils

class MoodTrendView(context: Context, attrs: AttributeSet?) :
    BaseDrawView(context, attrs) {
    /**
     * Scores in [-1.5, 1.5] as written by setMoodData; drawContent maps them to [0, 1] and draws
     * no trend at all when the list is empty.
     */
    val values = mutableListOf<Number>() // 曲线图数据

    /**
     * Fraction of a neighbouring chord used to offset Bézier control points in drawLineByCubic;
     * adjustPoints uses its own local 0.25 instead.
     */
    private val smoothness = 0.25f

    companion object {
        /**
         * Guide-line y positions, recomputed at the start of every drawContent; being in the
         * companion, they are shared by all instances.
         */
        private var topLineY = 0f
        private var middleLineY = 0f
        private var bottomLineY = 0f

        /**
         * Pixel sizes computed once, when the companion is first used. strokeWidth is both the
         * trend line width and the horizontal margin in mapToCanvas; padding adds to it
         * vertically.
         */
        private val defaultStrokeWidth = AppUtils.dpToPxFloat(10)
        private val dotSize = AppUtils.dpToPx(24)
        private val padding = AppUtils.dpToPx(5)

        /**
         * Shared across instances; each init sets it back to the default before copying it onto
         * its trend paint.
         */
        private var strokeWidth = defaultStrokeWidth

        /**
         * Maps a unit-square point to pixels, flipping y so larger values sit higher. Example with
         * width 300, height 200, strokeWidth 30 and padding 15: (0, 0) gives (30, 155), (1, 1)
         * gives (270, 45), and y = 0.5 gives 100.
         */
        private fun mapToCanvas(canvas: Canvas, x: Float, y: Float): Pair<Float, Float> {
            // (x,y)=(0,0)意味着left,bottom；(x,y)=(1,1)意味着right,top
            val w = canvas.width.toFloat()
            val h = canvas.height.toFloat()
            val outX = 0 + strokeWidth + (w - 2 * strokeWidth) * x
            val outY = 0 + strokeWidth + padding + (h - 2 * (strokeWidth + padding)) * (1f - y)
            return Pair(outX, outY)
        }

    }

    /**
     * Paint for the three guide lines; its colour comes from a fixed resource, not from the theme.
     */
    val linePaint: Paint

    /**
     * Stroke paint for the trend; drawContent replaces its shader on every draw.
     */
    private val trendLinePaint: Paint

    /**
     * Source of the trend paint's base colour and of the two gradient colours read on every draw.
     */
    var theme: ThemeColors

    init {
        // Prefers the theme reported by ThemeTransitionManager when it is a ThemeColors, otherwise
        // falls back to ThemeManager's current theme.
        val currentTheme = ThemeTransitionManager.getCurrentTheme()
        theme = if (currentTheme is ThemeColors) {
            currentTheme
        } else {
            ThemeManager.getCurrentTheme()
        }


        linePaint = getNewPaint()
        linePaint.color = ColorResolver.getColor(R.color.ViewFinder_Laser_Red)

        trendLinePaint = getNewPaint()
        strokeWidth = defaultStrokeWidth

        val theme = this.theme
        // This base colour holds until drawContent installs a gradient shader on the same paint;
        // from then on the stroke takes its colours from the shader.
        trendLinePaint.color = theme.getBaseColor()



        trendLinePaint.style = Paint.Style.STROKE
        trendLinePaint.strokeCap = Paint.Cap.ROUND
        trendLinePaint.strokeWidth = strokeWidth
    }

    /** Day labels of the mood track and their text colour, index-aligned with [values]. */
    val labels = mutableListOf<String>()
    var labelColor = 0

    /**
     * Shows one point per day: positive at the top (1.5), neutral in the middle (0), negative at
     * the bottom (-1.5), the same score range as the trend data.
     */
    fun setMoodData(states: List<MoodState>, dayLabels: List<String>, textColor: Int) {
        // Replaces rather than appends, so values and labels reflect only the latest call.
        values.clear()
        states.forEach {
            values.add(
                when (it) {
                    MoodState.Positive -> 1.5f
                    MoodState.Neutral -> 0f
                    MoodState.Negative -> -1.5f
                }
            )
        }
        labels.clear()
        labels.addAll(dayLabels)
        labelColor = textColor
        // Schedules a redraw so drawContent picks up the new scores.
        invalidate()
    }

    /**
     * Recolours only the trend paint; the theme field and the gradient colours read in drawContent
     * stay as they are.
     */
    private fun setColorByTheme(theme: ThemeColors) {
        trendLinePaint.color = theme.getBaseColor()
    }

    override fun drawContent(canvas: Canvas) {
        // Top and bottom lines sit half a dot plus padding in from the edges, the middle one at
        // half height; e.g. height 200, padding 15 and dot size 72 give 51, 100 and 149.
        topLineY = padding + dotSize / 2f
        middleLineY = canvas.height / 2f
        bottomLineY = canvas.height - padding - dotSize / 2f
        canvas.drawLine(0f, topLineY, canvas.width.toFloat(), topLineY, linePaint)
        canvas.drawLine(0f, middleLineY, canvas.width.toFloat(), middleLineY, linePaint)
        canvas.drawLine(0f, bottomLineY, canvas.width.toFloat(), bottomLineY, linePaint)
        // Any exception while building or drawing the trend is reported through ErrorReporter; the
        // guide lines above are already drawn by then.
        try {
            val path = Path() // 每次绘制使用独立的path

            val leftFrac = 0f
            val rightFrac = 1f
            val topFrac = 1f
            val bottomFrac = 0f

            // Pixel bounds of the plot area. curveB comes from y = 1 and curveT from y = 0, so
            // curveB is the smaller pixel y (top edge) and curveT the larger (bottom edge); the
            // range check in drawPolynomialCurve and the gradient both depend on this.
            val curveL = (mapToCanvas(canvas, leftFrac, bottomFrac).first)
            val curveR = (mapToCanvas(canvas, rightFrac, topFrac).first)
            val curveT = (mapToCanvas(canvas, leftFrac, bottomFrac).second)
            val curveB = (mapToCanvas(canvas, leftFrac, topFrac).second)
            Log.i(
                "MoodTrendView", Thread.currentThread().name +
                        ":" + "canvas w:" + canvas.width + " canvasH:" + canvas.height + " minY:" + curveB + " maxY:" + curveT + " minX:" + curveL + " maxX:" + curveR
            )


            val shader: Shader

            // (v + 1.5) / 3 sends Negative to 0, Neutral to 0.5 and Positive to 1.
            val valuesNonNull = values.map { it.toFloat() }.map { (it + 1.5f) / 3f }.toMutableList() // 取值[-1.5f,1.5f]映射到[0,1]
            // With no data only the guide lines are drawn: returning here skips the shader and the
            // path.
            if (valuesNonNull.size == 0) {
                return
            }
            // Two values get a third inserted between them, so they take the curve branch below
            // with three points. The factor nudges it from the midpoint toward the later value:
            // 0.5 then 1 inserts (1 + 0.5) × 0.56 = 0.84, 1 then 0.5 inserts 1.5 × 0.44 = 0.66,
            // and 0.5, 0.5 inserts 0.5.
            if (valuesNonNull.size == 2) {
                val factor = if (valuesNonNull[1] > valuesNonNull[0]) {
                    0.56f
                } else if (valuesNonNull[1] < valuesNonNull[0]) {
                    0.44f
                } else {
                    0.5f
                }
                valuesNonNull.add(1, (valuesNonNull[1] + valuesNonNull[0]) * factor)
            }


            val colorPoint = ArrayList<Int>()
            colorPoint.add(theme.getSelectedTextColor()) // 颜色分段


            colorPoint.add(theme.getWeekTextColor())






            // A single value becomes a flat line across the full plot width at that height.
            if (valuesNonNull.size == 1) {
                val minCanvasX = mapToCanvas(canvas, 0f, valuesNonNull[0])
                val maxCanvasX = mapToCanvas(canvas, 1f, valuesNonNull[0])
                path.moveTo(minCanvasX.first, minCanvasX.second)
                path.lineTo(maxCanvasX.first, maxCanvasX.second)
            } else if (valuesNonNull.size == 2) {
                val minCanvasX = mapToCanvas(canvas, 0f, valuesNonNull[0])
                val maxCanvasX = mapToCanvas(canvas, 1f, valuesNonNull[1])
                path.moveTo(minCanvasX.first, minCanvasX.second)
                path.lineTo(maxCanvasX.first, maxCanvasX.second)
            } else {
                // Values are spread evenly: with five values pieceWidth is 0.25, so the x
                // fractions are 0, 0.25, 0.5, 0.75 and 1.
                val pieceWidth = 1f / (valuesNonNull.size - 1) // 1f-0f是对曲线的占比
                val posList = arrayListOf<PointF>() // id0映射id0,dataArray@i 映射 posList@i
                if (valuesNonNull.size > 0) {
                    Log.i(
                        "MoodTrendView",
                        Thread.currentThread().name + ":" + "dataArray:" + valuesNonNull
                    )

                    valuesNonNull.forEachIndexed { index: Int, hours: Float ->
                        val canvasXY =
                            mapToCanvas(canvas,index * pieceWidth, hours)
                        posList.add(PointF(canvasXY.first, canvasXY.second))
                    }

                }

                Log.i(
                    "MoodTrendView",
                    Thread.currentThread().name + ":" + "posList before drawLineByCubic:" + posList
                )


               // drawPolynomialCurve touches the path only after all of its checks pass, so when
               // it throws, the cubic fallback starts from an empty path.
               try {
                   drawPolynomialCurve(
                       posList,
                       path,
                       curveL,
                       curveR,
                       curveB,
                       curveT
                   )
               } catch (e: Exception) {
                   Log.i("MoodTrendView", Thread.currentThread().name + ":" + "drawLineByNihe e:" + e)

                   // 拟合失败时改用三次贝塞尔曲线
                   drawLineByCubic(
                       posList,
                       path,
                       curveL,
                       curveR
                   )
               }
            }
            // Diagonal gradient from (curveL, curveT) to (curveR, curveB), that is from the
            // bottom-left to the top-right of the plot: the first colour sits at the bottom-left,
            // the second at the top-right, and CLAMP keeps the end colours beyond them.
            shader =
                LinearGradient(
                    curveL,
                    curveT,
                    curveR,
                    curveB,
                    colorPoint.toIntArray(),
                    floatArrayOf(0f, 1f),
                    Shader.TileMode.CLAMP
            )

            // Replaced on every draw, so the gradient always matches the current canvas size.
            trendLinePaint.setShader(shader)


            Log.i(
                "MoodTrendView",
                Thread.currentThread().name + ":" + "drawPath path:" + path
            )

            canvas.drawPath(path, trendLinePaint)
        } catch (e: Exception) {
            // Failures are reported rather than rethrown; since drawPath is the last step, a
            // failed draw shows the guide lines with no trend.
            ErrorReporter.getInstance().uploadError(e)
        }
    }

    // 返回从firstIndex开始y值相同的最后一个点的下标
    fun findFlatRunEnd(firstIndex:Int,points:ArrayList<PointF>):Int{
        // Scans forward from firstIndex; the return inside forEachIndexed leaves the whole
        // function at the first later index whose y differs. Example: y values 5, 5, 5, 8 give 2
        // for firstIndex 0, and a run reaching the end gives size - 1. points[firstIndex] is read
        // before the size check, so firstIndex must be a valid index.
        val y = points[firstIndex].y
        var findIndex =firstIndex
        if (points.size > 0) {
            points.forEachIndexed { index: Int, pointF: PointF ->
                if(index>firstIndex&&pointF.y!=y){
                    // 结束查找
                    findIndex = index -1
                    return findIndex
                }
            }
            findIndex = points.size  -1
        }
        return findIndex
    }
    /**
     * Keeps the points that shape the curve, then spaces them evenly between curveL and curveR; y
     * values are kept, x values are not. Example with y = 100, 50, 50, 50, 100: index 0 starts a
     * falling run ending at 1, so point 0 is kept and the walk jumps to 1; 1 starts a flat run
     * ending at 3, which adds a point at 100 + (50 − 100) × 0.25 = 87.5 and then point 3; point 4
     * is last and kept. Result: 100, 87.5, 50, 100.
     */
    private fun adjustPoints(
        points: ArrayList<PointF>,
        curveL: Float,
        curveR: Float
    ): ArrayList<PointF> {
        val smoothness = 0.25f

        var everyCurveWidth = 0f
        val newPointList = ArrayList<PointF>()

        // 如果下一个存在，并且相等，则插入虚拟点，保证直线延伸连续性
        // 如果下一个存在，并且不相等，则跳过单调段中间的点，只保留段首
        // 如果下一个没找到，则插入当前值作为最后一个数值
        var curIndex = 0
        // curIndex only moves forward: each branch either jumps past a run or sets handled =
        // false, which adds the current point and steps by one.
        while (curIndex < points.size) {
            var handled = true
            val pointF = points[curIndex]
            val next = points.getOrNull(curIndex + 1)
            if (next != null) {
                if (next.y == pointF.y) {
                    if (curIndex != 0) {
                        // 可能成连续的点,比如y一开始就水平不变
                        val flatSectionEndIndex = findFlatRunEnd(curIndex, points)
                        val preIndex = curIndex - 1

                        // The point at curIndex itself is not added: the run is represented by
                        // this point, a quarter of the way from the previous point's height toward
                        // the run's height, and by the run's last point.
                        newPointList.add(
                            PointF(
                                ((points[preIndex]).x + (points[flatSectionEndIndex]).x) * 0.5f,
                                ((points[flatSectionEndIndex]).y - (points[preIndex]).y) * smoothness + (points[preIndex]).y,
                            ),
                        )
                        // 插入点结束在最后一个等于y的index
                        newPointList.add(points[flatSectionEndIndex])

                        curIndex = flatSectionEndIndex + 1
                    } else {
                        // index=0时，取水平段之后第一个不相等的点
                        val afterFlatIndex = findFlatRunEnd(curIndex, points) + 1
                        val afterFlat = points.getOrNull(afterFlatIndex)
                        if (afterFlat != null) {
                            newPointList.add(pointF)
                            newPointList.add(
                                PointF(
                                    (afterFlat.x + pointF.x) * 0.5f,
                                    (afterFlat.y - pointF.y) * 0.75f + pointF.y,
                                ),
                            )
                            curIndex = afterFlatIndex
                        } else {
                            // A list flat from start to end keeps point 0 here; the next pass then
                            // treats the rest as a flat run after a previous point.
                            handled = false
                        }
                    }
                } else {
                    // 找到当前单调段的最后一个点
                    val floatValue = points[curIndex].y
                    var pickIndex: Int? = null
                    val start = points.getOrNull(curIndex + 1)
                    if (start != null) {
                        var preFindData: PointF = start
                        val increasing = preFindData.y > floatValue
                        var itAfterCurIndex = curIndex + 2
                        while (true) {
                            val itFocusOnIndex = points.getOrNull(itAfterCurIndex)
                            if (itFocusOnIndex == null) {
                                pickIndex = itAfterCurIndex - 1
                                break
                            }
                            if (itFocusOnIndex.y > preFindData.y) { // 正在递增中
                                if (!increasing) {
                                    pickIndex = itAfterCurIndex - 1
                                    break
                                }
                            } else if (itFocusOnIndex.y < preFindData.y) { // 正在递减中
                                if (increasing) {
                                    pickIndex = itAfterCurIndex - 1
                                    break
                                }
                            } else { // 等于之前的数值，单调段结束
                                pickIndex = itAfterCurIndex - 1
                                break
                            }
                            itAfterCurIndex = itAfterCurIndex + 1
                            preFindData = itFocusOnIndex
                        }
                    }
                    if (pickIndex != null) {
                        if (pickIndex != curIndex) {
                            newPointList.add(pointF)
                            curIndex = pickIndex
                        } else {
                            handled = false
                        }
                    } else {
                        handled = false
                    }
                }
            } else {
                handled = false
            }
            if (!handled) {
                newPointList.add(pointF)
                curIndex++
            }
        }

        // Respaces the kept points; e.g. four points between 30 and 270 land at 30, 110, 190 and
        // 270. PointF objects are changed in place, and those taken from the input are the
        // caller's own instances, so the caller's x values change too; only y steers the
        // reduction, so a second call on the same list yields the same points.
        everyCurveWidth = (curveR - curveL) / (newPointList.size - 1)
        if (newPointList.size > 0) {
            newPointList.forEachIndexed { index: Int, pointF: PointF ->
                pointF.x = index * everyCurveWidth + curveL // 第一个点偏移
            }
        }
        Log.i(
            "MoodTrendView",
            Thread.currentThread().name + ":" + "adjustPoint newPointList:$newPointList"
        )
        return newPointList
    }

    /**
     * Fits one polynomial of degree n − 1 through the n adjusted points, samples it across the
     * plot and strokes the samples as straight segments. It throws PolynomialFittingException when
     * elimination meets a zero pivot or when the fit misses a point by more than one pixel; the
     * caller then switches to drawLineByCubic.
     */
    private fun drawPolynomialCurve(
        pointFList: ArrayList<PointF>, path: Path, curveL: Float, curveR: Float, curveB: Float,
        curveT: Float
    ) {
        val adjustedPointFList = adjustPoints(pointFList, curveL, curveR)
        Log.i(
            "MoodTrendView",
            Thread.currentThread().name + ":" + "drawLineByNihe adjustedPointFList:" + adjustedPointFList
        )

        var pointFValueFromPolynomialFunction = arrayListOf<PointF>()


        val expressions = arrayListOf<String>() // 表达式

        // Number of points, which is also the number of unknown coefficients; each matrix row
        // holds squareCorners + 1 entries, the last being y.
        val squareCorners = adjustedPointFList.size

        // x is mapped from [curveL, curveR] onto [1, 2], which keeps the powers small; a 0 there
        // would be a zero pivot.
        val mapX = { x: Float -> 1.0 + (x - curveL).toDouble() / (curveR - curveL) }

        // 增广矩阵：每行为 x^(n-1) ... x^0 以及 y
        val C1axisSquareTable =
            (0 until squareCorners).map { n ->
                ((0 until squareCorners).map {
                    // Row n holds mapX(x_n) raised to squareCorners − 1 down to 0, so column j
                    // multiplies the coefficient of power squareCorners − 1 − j; e.g. three points
                    // give rows of the form [x², x, 1, y].
                    Math.pow(mapX(adjustedPointFList[n].x), (squareCorners - it - 1).toDouble())
                } + adjustedPointFList[n].y.toDouble()).toMutableList()
            }.toMutableList()

        // 高斯-约当消元求多项式系数
        for (countRun in 0 until squareCorners) {
            // Gauss–Jordan without row swaps: the pivot row is divided by its diagonal entry and
            // that column is cleared from every other row, leaving the identity on the left and
            // the coefficients in the last column.
            val aii = C1axisSquareTable[countRun][countRun]
            for (yIndex in 0..squareCorners) {
                // Only an exact zero pivot is rejected here; very small pivots go on and are left
                // to the per-point error check after the solve.
                if (aii == 0.0) {
                    throw PolynomialFittingException("存在相同x不同y的点，无法使用多项式进行拟合")
                }
                C1axisSquareTable[countRun][yIndex] = C1axisSquareTable[countRun][yIndex] / aii
            }
            for (row_index in 0 until squareCorners) {
                if (countRun == row_index) {
                    continue
                }
                val rowIiValue = C1axisSquareTable[row_index][countRun]
                for (clmns_index in 0..squareCorners) {
                    C1axisSquareTable[row_index][clmns_index] =
                        C1axisSquareTable[row_index][clmns_index] - C1axisSquareTable[countRun][clmns_index] * rowIiValue
                }
            }
        }

        // Each nonzero coefficient becomes a term string: the number followed by one *x per power,
        // e.g. 2.5*x*x for 2.5 at power 2; a lone + marker goes before positive terms and zero
        // coefficients produce no term.
        for (n in 0 until squareCorners) {
            if (C1axisSquareTable[n][squareCorners] > 0) {
                expressions.add("+")
            }
            if (C1axisSquareTable[n][squareCorners] != 0.0) {
                val N = squareCorners - 1 - n // n阶

                var nMultiplicationX = ""
                for (k in 0 until N) {
                    nMultiplicationX +="*x"
                }

                val newExpression =
                    C1axisSquareTable[n][squareCorners].toString() + nMultiplicationX
                expressions.add(newExpression)
            }
        }


        // Evaluates the term strings: + adds nothing, a term with * multiplies the number by x
        // once per x, and a term without * is the constant. Example: terms 2.0*x*x, -1.0*x and 0.5
        // at x = 1.5 give 4.5 − 1.5 + 0.5 = 3.5.
        val polynomial = fun(x: Double): Double {
            var sum = 0.0
            expressions.forEach { expression ->
                if ("+" == expression) {
                    sum += 0.0
                } else if (expression.contains("*")) {
                    // 乘法
                    var multiplication = 1.0
                    expression.split("\\*".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray().forEach {
                            if ("x" == it) {
                                multiplication = multiplication * x
                            } else {
                                val dealtNumber = it.toDouble()
                                multiplication = multiplication * dealtNumber
                            }
                        }
                    sum += multiplication
                } else {
                    // 常数
                    sum += expression.toDouble()
                }
            }
            return sum
        }

        // With many points the system is too ill-conditioned for the solve: a fit that misses one
        // of its points by more than a pixel falls back to the cubic curve.
        adjustedPointFList.forEach { p ->
            if (!(Math.abs(polynomial(mapX(p.x)) - p.y) <= 1.0)) {
                // The test above is written as !(error <= 1.0), so a NaN or infinite result also
                // ends here.
                throw PolynomialFittingException("多项式拟合误差过大，无法经过所有点")
            }
        }

        // Roughly one sample per pixel of plot width: 240 pixels give samples n = 0..240, that is
        // 241 of them, with pitch 1.0.
        val valueNumber: Int = (curveR - curveL).toInt() // 采样点数量，控制画线精度
        val pitch = (curveR - curveL) / valueNumber
        // 直接计算
        for (n in 0..valueNumber) {
            val x = n * pitch + curveL
            // Sampling uses the same mapX as the fit, so x = curveL is evaluated at 1 and x =
            // curveR at 2.
            val y: Double = polynomial(mapX(x))
            pointFValueFromPolynomialFunction.add(PointF(x, y.toFloat()))

        }

        // 按比例放大缩小
        if (pointFValueFromPolynomialFunction.isNotEmpty()) {
            val minY = pointFValueFromPolynomialFunction.minOf { pointF: PointF -> pointF.y  }
            val maxY = pointFValueFromPolynomialFunction.maxOf { pointF: PointF -> pointF.y  }
            // curveB is the top pixel bound and curveT the bottom one, so this tests whether every
            // sample lies inside the plot; if any overshoots, the whole curve is stretched so its
            // smallest pixel y lands on curveB and its largest on curveT. Example with bounds
            // 45..155 and samples 40..160: 40 maps to 45, 100 to 100, 160 to 155.
            if (!(minY >= curveB && maxY <= curveT)) {
                val fullValueRange = (curveT - curveB)
                val spaceValueRange = (maxY - minY)
                // Level samples that are out of bounds are all placed on the vertical centre of
                // the plot.
                if (spaceValueRange == 0.0f) { // 所有点一致
                    val pointFValueFromNewPolynomialFunction = pointFValueFromPolynomialFunction.map { pointF: PointF ->  PointF(pointF.x, fullValueRange / 2 + curveB )}
                    pointFValueFromPolynomialFunction = pointFValueFromNewPolynomialFunction.toCollection(ArrayList())
                } else {
                    // 计算同比例放大缩小值域
                    val pointFValueFromNewPolynomialFunction =   pointFValueFromPolynomialFunction.map { pointF: PointF ->
                        val newY = (pointF.y - minY) / spaceValueRange * fullValueRange + curveB
                        PointF(pointF.x, newY)
                    }
                    pointFValueFromPolynomialFunction = pointFValueFromNewPolynomialFunction.toCollection(ArrayList())
                }
            }
        }
        // Samples are joined by straight segments, starting with a moveTo at the first one.
        pointFValueFromPolynomialFunction.forEachIndexed { index, point ->
            if (index == 0) {
                path.moveTo(point.x, point.y)
            } else {
                path.lineTo(point.x, point.y)
            }
        }
    }

    /**
     * Draws one cubic Bézier per pair of adjacent adjusted points, so the curve passes through
     * every point, with control points offset along neighbouring chords by smoothness.
     */
    private fun drawLineByCubic(
        pointFList: ArrayList<PointF>,
        path: Path,
        curveL: Float,
        curveR: Float
    ) {
        // 调整点位，并确定绝对横坐标
        val adjustedPointFList = adjustPoints(pointFList, curveL, curveR)
        Log.i(
            "MoodTrendView",
            Thread.currentThread().name + ":" + "drawLineByCubic adjustedPointFList:" + adjustedPointFList
        )


        // signals is set to 1 in every branch below, so it leaves the offsets unchanged.
        var signals = 0.0f // 控制因子，起始
        val smoothness = this.smoothness

        val cubicSectionPair: ArrayList<CubicControlPoints> = ArrayList()

        // 平滑贝塞尔曲线控制点算法：控制点沿相邻点连线方向偏移
        for (i in 0 until adjustedPointFList.size - 1) {
            // This branch reads p[i + 2], so it relies on the adjusted list holding at least three
            // points.
            if (i == 0) {
                signals = 1f
                cubicSectionPair.add(
                    CubicControlPoints().apply {
                        firstControl = PointF(
                            adjustedPointFList[i].x + (adjustedPointFList[i + 1].x - adjustedPointFList[i].x) * smoothness * signals,
                            adjustedPointFList[i].y + (adjustedPointFList[i + 1].y - adjustedPointFList[i].y) * smoothness * signals,
                        )
                        secondControl = PointF(
                            adjustedPointFList[i + 1].x - (adjustedPointFList[i + 2].x - adjustedPointFList[i].x) * smoothness * signals,
                            adjustedPointFList[i + 1].y - (adjustedPointFList[i + 2].y - adjustedPointFList[i].y) * smoothness * signals,
                        )
                    },
                )
            } else if (i == adjustedPointFList.size - 2) {
                // 最后一段
                signals = 1f
                cubicSectionPair.add(
                    CubicControlPoints().apply {
                        firstControl = PointF(
                            adjustedPointFList[i].x + (adjustedPointFList[i + 1].x - adjustedPointFList[i - 1].x) * smoothness * signals,
                            adjustedPointFList[i].y + (adjustedPointFList[i + 1].y - adjustedPointFList[i - 1].y) * smoothness * signals,
                        )
                        secondControl = PointF(
                            adjustedPointFList[i + 1].x - (adjustedPointFList[i + 1].x - adjustedPointFList[i].x) * smoothness * signals,
                            adjustedPointFList[i + 1].y - (adjustedPointFList[i + 1].y - adjustedPointFList[i].y) * smoothness * signals,
                        )
                    },
                )
            } else {
                signals = 1f
                cubicSectionPair.add(
                    CubicControlPoints().apply {
                        firstControl = PointF(
                            adjustedPointFList[i].x + (adjustedPointFList[i + 1].x - adjustedPointFList[i - 1].x) * smoothness * signals,
                            adjustedPointFList[i].y + (adjustedPointFList[i + 1].y - adjustedPointFList[i - 1].y) * smoothness * signals,
                        )
                        secondControl = PointF(
                            adjustedPointFList[i + 1].x - (adjustedPointFList[i + 2].x - adjustedPointFList[i].x) * smoothness * signals,
                            adjustedPointFList[i + 1].y - (adjustedPointFList[i + 2].y - adjustedPointFList[i].y) * smoothness * signals,
                        )
                    },
                )
            }
        }

        // The path starts with a moveTo at the first point; each segment ends exactly on the next
        // adjusted point.
        cubicSectionPair.forEachIndexed { index: Int, cubicControlPoints: CubicControlPoints ->
            if (index == 0) {
                path.moveTo(adjustedPointFList[index].x, adjustedPointFList[index].y)
            }
            val control1 = cubicControlPoints.firstControl
            val control2 = cubicControlPoints.secondControl

            path.cubicTo(
                control1.x, control1.y, control2.x, control2.y, adjustedPointFList[index + 1].x,
                adjustedPointFList[index + 1].y,
            )
        }
    }
}
