/*
 * Draws a vertical dashed line at a fixed x position, from a set offset below the vertical middle
 * of a card inside the anchor view down to the anchor's bottom edge. The paint and position come
 * once from the line constants in init, while each onDraw reads the anchor's current layout.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.view.View
import app.diary.timeline.LineConstants

class DashedLineView(mContext: TimeLineDesignActivity, color: Int, private val anchor: View)  : View(mContext) {
    private val paint: Paint
    private val lineX: Float
    private val offsetY: Int
    init {
            paint = Paint(1).apply {
            this.color = color
            this.strokeWidth = LineConstants.strokeWidth
            this.style = Paint.Style.STROKE
            this.pathEffect = DashPathEffect(floatArrayOf(LineConstants.dashLength, LineConstants.dashGap), 0.0f)
        }
        this.lineX = LineConstants.lineX
        this.offsetY = LineConstants.lineOffsetY
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val a = anchor
        val cardView = a.findViewById<View>(2131363677)
        if (cardView != null) {
            // Adds the anchor's top, the card's top within it, half the card's height and the
            // offset; for example, anchor top 100, card top 20, height 40 and offset 8 give startY
            // 148. Nothing is drawn when this reaches or passes the anchor's bottom.
            val startY = a.top + cardView.top + cardView.height / 2.0f + offsetY
            val endY = a.bottom.toFloat()
            if (startY < endY) {
                canvas.drawLine(lineX, startY, lineX, endY, paint)
            }
        }
    }
}
