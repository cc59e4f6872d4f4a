/*
 * Draws a ring chart of DonutItem segments clockwise from 12 o'clock. Each segment spans 360 ×
 * percentage degrees in its own colour, with a white radial line at its end. setData replaces the
 * list and invalidates, so the next onDraw repaints from it. Percentages are not normalised: a
 * total under 1 leaves a gap, and a total over 1 overlaps the start.
 */
package com.lp.diary.time.lock.feature.summary

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class DonutChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 40f
        textAlign = Paint.Align.CENTER
        color = Color.BLACK
    }

    private val items = mutableListOf<DonutItem>()
    private val centerText: String = ""
    /**
     * 40 dp converted with the system display metrics, not the view's own resources.
     */
    private val strokeWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 40f,
        Resources.getSystem().displayMetrics
    )

    private val separatorWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 3f,
        Resources.getSystem().displayMetrics
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cx = width / 2f
        val cy = height / 2f
        // The ring's outer edge touches the shorter side. For a 400×300 px view with a 120 px
        // stroke, radius = 150 − 60 = 90, so the ring covers 30 to 150 px from the centre.
        val radius = min(width, height) / 2f - strokeWidth / 2f
        val innerRadius = radius - strokeWidth
        // Canvas angles run clockwise from 3 o'clock, so −90 is 12 o'clock.
        var startAngle = -90f

        arcPaint.style = Paint.Style.STROKE
        arcPaint.strokeWidth = strokeWidth

        // 绘制每段
        for (item in items) {
            // A percentage of 0.25 gives a 90° arc, and the next segment starts where this one
            // ends.
            val sweep = 360f * item.percentage
            arcPaint.color = item.color
            canvas.drawArc(
                cx - radius,
                cy - radius,
                cx + radius,
                cy + radius,
                startAngle,
                sweep,
                false,
                arcPaint
            )
            startAngle += sweep
        }

        // 绘制分段之间的分隔线
        val spaceAngle = -90f
        // White 3 dp stroke, drawn over the arcs at each boundary.
        val spacePaint = Paint().apply {
            color = Color.WHITE
            strokeWidth = separatorWidth
            style = Paint.Style.STROKE
        }

        var angle = spaceAngle
        for (item in items) {
            val sweep = 360f * item.percentage
            // The line sits at each segment's end angle, so when the percentages sum to 1 the last
            // line falls on the 12 o'clock start.
            angle += sweep
            // 计算分隔线位置（从内圈到外圈的一条线）
            val lineOuterRadius = radius + strokeWidth / 2
            val lineInnerRadius = innerRadius + strokeWidth / 2
            val startX = cx + lineOuterRadius * cos(Math.toRadians(angle.toDouble())).toFloat()
            val startY = cy + lineOuterRadius * sin(Math.toRadians(angle.toDouble())).toFloat()
            val endX = cx + lineInnerRadius * cos(Math.toRadians(angle.toDouble())).toFloat()
            val endY = cy + lineInnerRadius * sin(Math.toRadians(angle.toDouble())).toFloat()

            canvas.drawLine(startX, startY, endX, endY, spacePaint)
        }

        // 中心文字
        if (centerText.isNotEmpty()) {
            canvas.drawText(centerText, cx, cy, textPaint)
        }
    }

    // 设置数据
    fun setData(newItems: List<DonutItem>) {
        // Items are copied into the view's own list, so later changes to the caller's list are not
        // drawn until setData is called again.
        this.items.clear()
        this.items.addAll(newItems)
        invalidate()
    }
}
