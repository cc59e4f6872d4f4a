/*
 * Draws a horizontal capsule-shaped progress bar. It first fills the full-width rounded
 * background, then draws a rounded foreground clipped to the fraction given by progress. Nothing
 * in this class invalidates the view when the colours or progress change.
 */
package com.lp.common.uimodule.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.lp.common.core.base.view.BaseDrawView
import android.view.ViewTreeObserver.OnDrawListener

class ProgressBarView @JvmOverloads constructor(
    context : Context,
    attr: AttributeSet? = null,
) : BaseDrawView(context, attr) {

    /**
     * Colours are ARGB ints.
     */
    var progressColor: Int = 0xFF00FF00.toInt()
    // View already has setBackgroundColor(int), which paints the view's own background.
    @set:JvmName("setBarBackgroundColor")
    var backgroundColor: Int = 0xFFFFFFFF.toInt()

    var progress: Float = 0f
    private val path = Path()
    private val paint = getNewPaint()
    private var bounds: RectF = RectF()
    private var barRect = RectF()

    override fun drawContent(c: Canvas) {
        val lftpd: Float = 0f
        val toppd: Float = 0f
        val rgtpd: Float = (width - 0).toFloat()
        val btmpd: Float = (height - 0).toFloat()
        // The radius comes from the height alone, so the capsule shape assumes the view is at
        // least as wide as it is tall.
        val minSideLength = (btmpd - toppd)
        // 定义圆角半径，通常为两侧高度的一半，形成胶囊形状
        val cornerRadiusBg = minSideLength * 0.5f
        // The indexed set assigns left, top, right and bottom in that order.
        bounds[lftpd, toppd, rgtpd] = btmpd
        // 绘制背景胶囊形状
        paint.color = backgroundColor
        c.drawRoundRect(bounds, cornerRadiusBg, cornerRadiusBg, paint)
        // 使用canvas.clipRect()裁剪区域，仅绘制前景的进度条
        c.save()
        try{
            val validity = progress.coerceIn(0f, 1f)
            val progressRight = lftpd + (rgtpd-lftpd) * validity
            // Example: width 200, height 20, progress 0.05 gives progressRight 10. That is below
            // 20, so the rect is drawn to 20 and then clipped at 10, showing the left end of a
            // full capsule instead of a squashed one.
            val adjustedProgressRight = if (progressRight < lftpd + 2 * cornerRadiusBg) lftpd + 2 * cornerRadiusBg else progressRight
            // 定义进度条的前景宽度
            c.clipRect(lftpd, toppd, progressRight, btmpd)
            // 绘制前景进度条
            paint.color = progressColor
            c.drawRoundRect(lftpd, toppd, adjustedProgressRight, btmpd, cornerRadiusBg, cornerRadiusBg, paint)
        }finally {
            // Restoring in finally removes the clip even if drawing throws.
            c.restore()
        }
    }

    var onDrawListener: OnDrawListener?
        get() = null
        set(value) {}

}
