package com.lp.common.core.reddot

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import reddot.RedDotHelper
import kotlin.math.min

class RedDotView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFF3B30.toInt()
        style = Paint.Style.FILL
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

    fun observeKey(key: RedDotKey, owner: LifecycleOwner) {
        // The starting state is applied directly, without the fade/scale animation, so a dot that
        // is already unread shows at once.
        visibility = if (RedDotHelper.isUnread(key)) VISIBLE else GONE
        // Every emission re-reads this key's state whatever changed. setVisible ignores values
        // that match the current visibility.
        RedDotHelper.dotChanges.observe(owner) {
            setVisible(RedDotHelper.isUnread(key))
        }
    }

    fun setDotColor(color: Int) {
        dotPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The shorter side sets the radius so the dot always fits. For example, a 20×12 view gives
        // radius 6 centred at (10, 6).
        val radius = min(width, height) / 2f
        val centerX = width / 2f
        val centerY = height / 2f

        // 绘制实心圆点
        canvas.drawCircle(centerX, centerY, radius, dotPaint)
    }

    fun setVisible(visible: Boolean) {
        // The view only animates on a real transition. Repeating the current state does nothing.
        if (visible && visibility != View.VISIBLE) {
            visibility = View.VISIBLE
            // The start values are applied before the animation runs so the first visible frame is
            // already small and transparent.
            alpha = 0f
            scaleX = 0.5f
            scaleY = 0.5f

            // 显示动画组合
            val alphaAnim = ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f)
            val scaleXAnim = ObjectAnimator.ofFloat(this, SCALE_X, 0.5f, 1f)
            val scaleYAnim = ObjectAnimator.ofFloat(this, SCALE_Y, 0.5f, 1f)

            AnimatorSet().apply {
                playTogether(alphaAnim, scaleXAnim, scaleYAnim)
                duration = 250L
                start()
            }
        } else if (!visible && visibility == View.VISIBLE) {
            // 隐藏动画（收起+消散）
            val alphaAnim = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0f)
            val scaleXAnim = ObjectAnimator.ofFloat(this, SCALE_X, 1f, 0.5f)
            val scaleYAnim = ObjectAnimator.ofFloat(this, SCALE_Y, 1f, 0.5f)

            AnimatorSet().apply {
                playTogether(alphaAnim, scaleXAnim, scaleYAnim)
                duration = 200L
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The view stays VISIBLE while it fades and becomes GONE only when the set
                        // ends.
                        visibility = View.GONE
                    }
                })
                start()
            }
        }
    }

}
