/*
 * Draws a horizontal mood slider whose integer value runs from -100 to 100, with zero at the
 * track's centre. It paints a gradient fill from the centre out to a white circular thumb, which
 * can carry a bitmap icon, over four tick dots. A press near the thumb starts a drag; a press
 * elsewhere animates the value to the nearest of seven stops. setValue is the one place that
 * clamps the value, derives moodScore and notifies listeners with false; releasing a drag snaps
 * the value and then reports again with true. The thumb radius is animated on its own between
 * resting and dragging sizes, and onMeasure reserves height for the larger one.
 */
package com.lp.diary.time.lock.feature.mood

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.graphics.toColorInt
import kotlin.math.abs
import kotlin.math.max

class BidirectionalMoodSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    /**
     * Divisions per half of the track; with 3, the loop in onDraw yields dots at ±33 and ±66.
     */
    private val tickCount: Int = 3
    var thumbSizeRatio: Float = 1.3f // (基于基础半径的倍率)
        set(value) {
            // Kept at 0.5 or more; requestLayout is needed because onMeasure's height comes from
            // maxThumbRadius, which reads this ratio.
            field = if (value < 0.5f) 0.5f else value
            requestLayout() // 因为影响测量高度
            invalidate()
        }

    var thumbSizeDraggingRatio: Float = 1.69f // (关键: 拖拽时的大小)
        set(value) {
            // Clamped against thumbSizeRatio only as it stands at assignment; raising
            // thumbSizeRatio later does not re-clamp, but maxThumbRadius takes the larger of the
            // two anyway.
            field = if (value < thumbSizeRatio) thumbSizeRatio else value
            requestLayout() // 因为影响测量高度
            invalidate()
        }

    /**
     * Track height in onSizeChanged and both thumb radii are derived from this 24dp diameter.
     */
    private val thumbDiameter = dpToPx(24) // 基础直径 (动画缩放的基础)
    private val trackRadius = dpToPx(12)
    /**
     * Also serves as the thumb shadow's blur radius and adds to the side margin and the measured
     * height.
     */
    private val trackPadding = dpToPx(6)
    private val trackColor = "#E5E5E5".toColorInt()
    private val negativeStartColor = "#E8F0F5".toColorInt()
    private val negativeEndColor = "#7FA3C0".toColorInt()
    private val positiveStartColor = "#EDF5ED".toColorInt()
    private val positiveEndColor = "#88BF92".toColorInt()

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Radius actually drawn; it stays 0 until the first onSizeChanged and afterwards changes
     * through animateThumbTo or a direct write, which the next onDraw uses as is.
     */
    @JvmField var currentThumbRadius: Float = 0f // (当前滑块半径, 用于动画)

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        setShadowLayer(trackPadding.toFloat(), 0f, dpToPx(2), Color.argb(40, 0, 0, 0))
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#333333".toColorInt()
        textSize = dpToPx(11)
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#99999999".toColorInt()
        style = Paint.Style.FILL
    }

    /**
     * 1.75dp converted to pixels.
     */
    private val tickRadius = 1.75f * context.resources.displayMetrics.density

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }

    private val trackRect = RectF()
    /**
     * True only from an ACTION_DOWN near the thumb until ACTION_UP or ACTION_CANCEL; it gates
     * ACTION_MOVE and picks the ratio in getCurrentThumbRadius.
     */
    private var dragging = false

    /**
     * One of seven scores from -1.5 to 1.5 in steps of 0.5, written only by setValue.
     */
    var moodScore: Float = 0f
        private set

    /**
     * The tap animation writes this directly, so it can hold in-between values without moodScore
     * following.
     */
    private var value: Int = DEFAULT_VALUE
    /**
     * Both listeners get false from setValue and true only from the end of a drag.
     */
    var onValueChangeListener: ((Int, Boolean) -> Unit)? = null
    var onActualValueChangeListener: ((Float, Boolean) -> Unit)? = null
    /**
     * Fed a 0..1 position, during drags only.
     */
    var onThumbPositionChangeListener: (((Float) -> Unit))? = null

    /**
     * Stop last announced with a haptic tick while dragging; it starts at 0 and only ACTION_MOVE
     * updates it.
     */
    private var lastDetent = 0
    private var valueAnimator: ValueAnimator? = null
    private var thumbAnimator: ValueAnimator? = null

    init {
        // Hardware-accelerated canvases on older API levels do not draw shadow layers on shapes,
        // so a software layer keeps thumbPaint's shadow visible.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun dpToPx(dp: Int): Float = dp * context.resources.displayMetrics.density

    /**
     * Inset of 4dp plus trackPadding on each side, used by trackRect and the thumb's travel.
     */
    private val trackHorizontalMargin: Float
        get() = dpToPx(4) + trackPadding

    private val trackWidth: Float get() = width - trackHorizontalMargin * 2

    /**
     * Thumb travel is inset by this resting radius so the resting thumb never passes the track's
     * ends.
     */
    private val normalThumbRadius: Float get() = thumbDiameter / 2f * thumbSizeRatio

    /**
     * Used for measuring and for the touch hit zone, so both cover the larger of the resting and
     * dragging sizes.
     */
    private val maxThumbRadius: Float get() = thumbDiameter / 2f * max(thumbSizeRatio, thumbSizeDraggingRatio)

    private val thumbStartX: Float get() = trackHorizontalMargin + normalThumbRadius
    private val thumbSlidableWidth: Float get() = trackWidth - normalThumbRadius * 2

    private val centerX: Float get() = width / 2f

    /**
     * With width 1000px and density 2: margin 20, resting radius 31.2, thumbStartX 51.2, travel
     * 897.6; value 0 gives 500 and 100 gives 948.8. Since the travel is symmetric, 0 always lands
     * on centerX.
     */
    fun valueToX(inputValue: Int): Float {
        return thumbStartX + (inputValue + 100) / 200f * thumbSlidableWidth
    }

    /**
     * Returns 0 while the travel width is not positive, e.g. before layout. With the numbers in
     * valueToX, x=499 gives ratio 0.4989 and -0.22, which toInt truncates toward zero to 0, so the
     * zero band is about twice as wide as the others.
     */
    fun xToValue(x: Float): Int {
        if (thumbSlidableWidth <= 0) return 0
        val clampedX = x.coerceIn(thumbStartX, thumbStartX + thumbSlidableWidth)
        val ratio = (clampedX - thumbStartX) / (thumbSlidableWidth)
        val col = (ratio * 200 - 100).toInt().coerceIn(-100, 100)
        return col
    }

    /**
     * Can return an in-between value while a tap animation runs.
     */
    fun getValue(): Int {
        return value
    }

    /**
     * Cancelling valueAnimator sets its canceled flag, so its end callback does not commit the
     * target.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 清理所有动画
        thumbAnimator?.cancel()
        thumbAnimator = null
        valueAnimator?.cancel()
        valueAnimator = null
    }

    /**
     * Layers paint in order: track, ticks, fill, thumb, icon, each over the previous one.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 1. 绘制背景轨道 (总是浅灰色)
        trackPaint.color = trackColor // 确保用 trackColor
        trackPaint.style = Paint.Style.FILL
        canvas.drawRoundRect(trackRect, trackRadius, trackRadius, trackPaint)

        // 2. 绘制刻度
        if (tickCount > 0) {
            // 滑块轨道的中心 Y 坐标
            val trackCenterY = height / 2f
            // 刻度可以绘制在轨道上
            val yPosition =  trackCenterY

            // 计算每个刻度之间的数值间距
            val step = 100f / tickCount
            // For tickCount 3, i runs -2..2 with step 33.33, giving tickValue -66, -33, 0, 33, 66.
            for (i in -tickCount + 1 until tickCount) { // 跳过两端
                // 刻度的数值
                val tickValue = (i * step).toInt()
                if (tickValue != 0) { // 跳过 0 点
                    // 计算该刻度的 X 坐标
                    val tickX = valueToX(tickValue)

                    // 绘制刻度
                    canvas.drawCircle(tickX, yPosition, tickRadius, tickPaint)
                }
            }
        }

        // 3. ... (绘制填充轨道) ...
        if (abs(value) >= 2) {
            // Reached only when abs(value) is 2 or more, so ±1 shows a bare track.
            val fillCenterY = height / 2f
            val endX = valueToX(value)
            // The gradient runs from the centre to the thumb, from the start colour to a colour
            // partway toward the end colour; value 50 gives fraction 0.5 and the midway colour,
            // and ±100 reaches the end colour.
            val gradient = if (value < 0) {
                // --- 负向 (往左拉) ---
                val fraction = abs(value) / 100f
                val mid = interpolateColor(negativeStartColor, fraction, negativeEndColor)
                LinearGradient(
                    centerX,
                    fillCenterY,
                    endX,
                    fillCenterY,
                    negativeStartColor,
                    mid,
                    Shader.TileMode.CLAMP
                )
            } else {
                // --- 正向 (往右拉) ---
                val fraction = value / 100f
                val mid = interpolateColor(positiveStartColor, fraction, positiveEndColor)
                LinearGradient(
                    centerX,
                    fillCenterY,
                    endX,
                    fillCenterY,
                    positiveStartColor,
                    mid,
                    Shader.TileMode.CLAMP
                )
            }
            fillPaint.shader = gradient
            fillPaint.style = Paint.Style.FILL

            // A rounded rect 2*trackRadius wide at the centre gives the fill a rounded inner end,
            // and a plain rect from centre ± trackRadius to endX overlaps it, leaving the outer
            // end square under the thumb.
            val path = Path()
            if (value < 0) {
                val fillRect =
                    RectF(endX, trackRect.top, centerX, trackRect.bottom)
                path.addRect(
                    endX,
                    trackRect.top,
                    centerX - trackRadius,
                    trackRect.bottom,
                    Path.Direction.CW
                )
                path.addRoundRect(
                    RectF(
                        centerX - 2 * trackRadius,
                        trackRect.top,
                        centerX,
                        trackRect.bottom
                    ), trackRadius, trackRadius, Path.Direction.CW
                )
            } else {
                val fillRect =
                    RectF(centerX, trackRect.top, endX, trackRect.bottom)
                path.addRoundRect(
                    RectF(
                        centerX,
                        trackRect.top,
                        centerX + 2 * trackRadius,
                        trackRect.bottom
                    ), trackRadius, trackRadius, Path.Direction.CW
                )
                path.addRect(
                    centerX + trackRadius,
                    trackRect.top,
                    endX,
                    trackRect.bottom,
                    Path.Direction.CW
                )
            }
            // fillPaint still holds the gradient shader set just above.
            canvas.drawPath(path, fillPaint)
        }

        // 4. ... (绘制滑块) ...
        val thumbX = valueToX(value)
        // Shares the vertical centre used for the track and ticks.
        val thumbY = height / 2f
        // Uses the animated radius, not the dragging flag, so the size changes smoothly.
        val radiusToDraw = currentThumbRadius
        canvas.drawCircle(thumbX, thumbY, radiusToDraw, thumbPaint)
        val bitmap = moodIcon
        if (bitmap != null) {
            // A recycled bitmap cannot be drawn; clearing the field makes later frames skip it,
            // and nothing else is drawn after this point.
            if (bitmap.isRecycled) {
                moodIcon = null
                return // 退出
            }

            // 计算一个适合滑块的绘制矩形
            val iconSize = radiusToDraw * 2f
            // The icon fills a square the size of the thumb's diameter, so it scales with the
            // thumb animation.
            val left = thumbX - iconSize / 2f
            val top = thumbY - iconSize / 2f

            // The whole bitmap is scaled into the square dst, so a non-square bitmap is stretched.
            val src = Rect(0, 0, bitmap.width, bitmap.height)
            val dst = RectF(left, top, left + iconSize, top + iconSize)

            canvas.drawBitmap(bitmap, src, dst, bitmapPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At density 2: maxThumbRadius 24*1.69 = 40.56, so 81.12 + 24 + 16 = 121.12, truncated to
        // 121px; width comes straight from the spec.
        val desiredHeight =
            (maxThumbRadius * 2f + trackPadding * 2f + dpToPx(8)).toInt()
        val resolvedHeight = resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolvedHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val trackCenterY = h / 2f
        // The track is one thumb diameter tall and centred vertically, whatever the size ratios
        // are.
        val trackTopY = trackCenterY - thumbDiameter / 2
        val trackBottomY = trackCenterY + thumbDiameter / 2

        trackRect.set(
            trackHorizontalMargin,
            trackTopY,
            width - trackHorizontalMargin,
            trackBottomY
        )
        // Set only while still 0, so a later resize does not overwrite an animated radius.
        if (currentThumbRadius == 0f) {
            currentThumbRadius = getCurrentThumbRadius()
        }
    }

    private fun getCurrentThumbRadius(): Float {
        // Reads dragging, so callers must update that flag first, as ACTION_DOWN and ACTION_UP do.
        val ratio = if (dragging) thumbSizeDraggingRatio else thumbSizeRatio
        return (thumbDiameter / 2f) * ratio
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val touchX = event.x

                val currentCenterX = valueToX(value)

                // Only horizontal distance is checked: within twice the largest radius, 81.12px
                // either side at density 2.
                if (abs(touchX - currentCenterX) < maxThumbRadius * 2) { // 触摸点在滑块附近
                    valueAnimator?.cancel()
                    dragging = true
                    animateThumbTo(getCurrentThumbRadius())
                    // Keeps a scrolling parent from taking over the drag.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }

                if (thumbSlidableWidth <= 0) return super.onTouchEvent(event)

                val targetValue: Int
                targetValue = when {
                    // Taps beyond the thumb's travel map straight to the ends.
                    event.x < thumbStartX -> -100
                    event.x > (thumbStartX + thumbSlidableWidth) -> 100
                    else -> xToValue(event.x)
                }

                valueAnimator?.cancel()

                val oldValue = value
                // A tap mapping to 45 snaps to 33 (distance 12 against 21 to 66).
                val finalTargetValue = snapToNearestStop(targetValue)

                if (oldValue != finalTargetValue) {
                    // A 200ms animation writes value directly, bypassing setValue, so moodScore
                    // and listeners stay untouched per frame.
                    valueAnimator = ValueAnimator.ofInt(oldValue, finalTargetValue).apply {
                        duration = 200
                        interpolator = DecelerateInterpolator()

                        addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                            val animatedValue = animation.animatedValue as Int

                            value = animatedValue
                            invalidate()
                        })

                        addListener(object : AnimatorListenerAdapter() {
                            // ValueAnimator.cancel() calls onAnimationCancel and then
                            // onAnimationEnd, so this flag keeps a cancelled run from committing.
                            private var canceled = false

                            override fun onAnimationCancel(animation: Animator) {
                                canceled = true
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                if (canceled) return
                                // Restoring oldValue makes setValue see a change, since it ignores
                                // equal values, so it updates moodScore and notifies with false.
                                value = oldValue
                                setValue(finalTargetValue)
                            }
                        })
                    }
                    valueAnimator?.start()
                }
                // Ticks even when the tap lands on the current stop and nothing animates.
                performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    // xToValue clamps, so dragging past either end holds at ±100.
                    val newValue = xToValue(event.x)
                    if (newValue != value) {
                        setValue(newValue)
                        // invalidate() 会由 setValue() 内部的 invalidate() 处理
                        // Ticks when the nearest stop changes, which happens when the drag crosses
                        // the midpoint between two stops.
                        val newDetent = snapToNearestStop(newValue)
                        // Compared with the stop from the previous move, not with the committed
                        // value.
                        if (newDetent != lastDetent) {
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                            lastDetent = newDetent
                        }
                        // Value 33 gives (33 + 100) / 200 = 0.665.
                        val normalizedPosition = (newValue + 100f) / 200f
                        onThumbPositionChangeListener?.invoke(normalizedPosition)

                    }
                    invalidate()
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    // Cleared before getCurrentThumbRadius below, so the thumb shrinks back to its
                    // resting size.
                    dragging = false

                    val finalValue = value
                    val snappedValue = snapToNearestStop(finalValue)

                    // The stronger click fires only when the release was off a stop.
                    if (snappedValue != finalValue) {
                        setValue(snappedValue)
                        performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                    }

                    // Sent with true on every release, even when unchanged; any snap just above
                    // already reported with false.
                    onValueChangeListener?.invoke(value, true)
                    onActualValueChangeListener?.invoke(moodScore, true)

                    animateThumbTo(getCurrentThumbRadius())
                    // (invalidate() 已经被 animateThumbTo 或 setValue 触发)
                    parent?.requestDisallowInterceptTouchEvent(false)
                    invalidate()
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Cancels the running radius animation and starts from the current radius, so reversing midway
     * does not jump.
     */
    fun animateThumbTo(radius: Float) {
        // 停止上一个动画
        thumbAnimator?.cancel()

        thumbAnimator = ValueAnimator.ofFloat(currentThumbRadius, radius).apply {
            duration = 200
            interpolator = DecelerateInterpolator()

            addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                currentThumbRadius = animation.animatedValue as Float
                invalidate() // 动画每一帧都重绘
            })
        }
        thumbAnimator?.start()
    }

    /**
     * Passing null removes the icon.
     */
    fun setMoodIcon(iconBitmap: Bitmap?) {
        this.moodIcon = iconBitmap
        invalidate()
    }

    /**
     * Equal values are ignored entirely: no redraw and no callbacks.
     */
    fun setValue(value: Int) {
        val clampedValue =
            value.coerceIn(-100, 100)
        if (this.value != clampedValue) {
            this.value = clampedValue

            val moodStops = listOf(
                -100 to -1.5f,
                -66 to -1.0f,
                -33 to -0.5f,
                0 to 0.0f,
                33 to 0.5f,
                66 to 1.0f,
                100 to 1.5f
            )
            // minByOrNull keeps the first of equal minima: 50 picks 66 (16 against 17), score 1.0;
            // 83 ties 66 and 100 and picks 66, but -83 ties -100 and -66 and picks -100, score
            // -1.5.
            val nearestStop =
                moodStops.minByOrNull { (stopValue, _) ->
                    abs(clampedValue - stopValue)
                }
            this.moodScore = nearestStop?.second ?: 0.0f


            invalidate()
            onValueChangeListener?.invoke(clampedValue, false)
            onActualValueChangeListener?.invoke(moodScore, false)
        }
    }

    /**
     * Same stops and tie rule as setValue: 16 snaps to 0, 17 snaps to 33.
     */
    private fun snapToNearestStop(currentValue: Int): Int {
        val stops = intArrayOf(-100, -66, -33, 0, 33, 66, 100)

        return stops.minByOrNull { abs(currentValue - it) } ?: 0
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0

        /**
         * Each channel is blended linearly and alpha is dropped, so the result is opaque; fraction
         * 0 gives the start colour and 1 the end colour.
         */
        private fun interpolateColor(startColor: Int, fraction: Float, endColor: Int): Int {
            val r = (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * fraction).toInt()
            val g = (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * fraction).toInt()
            val b = (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * fraction).toInt()
            return Color.rgb(r, g, b)
        }
    }

    /**
     * Set by setMoodIcon, drawn over the thumb, and cleared by onDraw once the bitmap is recycled.
     */
    private var moodIcon: Bitmap? = null
}
