package com.lp.common.uimodule.view.breath

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * A pulsing ring: while [animating], a circle grows from [minRadius] to [maxRadius] over
 * [duration] ms, its colour blending from [startColor] to [endColor] and fading out, then repeats.
 * Posting [pulseTask] on [pulseHandler] shows the view and starts the pulse.
 */
class BreatheView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var duration: Long = 2000L
    var minRadius: Float = 0f
    var maxRadius: Float = 0f
    var startColor: Int = 0
    var endColor: Int = 0
    var animating: Boolean = false

    val pulseHandler = Handler(Looper.getMainLooper())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val evaluator = ArgbEvaluator()
    private var startTime = 0L

    val pulseTask: Runnable = Runnable {
        visibility = VISIBLE
        animating = true
        startTime = SystemClock.uptimeMillis()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!animating || duration <= 0L) return
        val fraction = ((SystemClock.uptimeMillis() - startTime) % duration).toFloat() / duration
        val radius = minRadius + (maxRadius - minRadius) * fraction
        paint.color = evaluator.evaluate(fraction, startColor, endColor) as Int
        paint.alpha = ((1f - fraction) * 255).toInt()
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        postInvalidateOnAnimation()
    }

    override fun onDetachedFromWindow() {
        animating = false
        pulseHandler.removeCallbacks(pulseTask)
        super.onDetachedFromWindow()
    }
}
