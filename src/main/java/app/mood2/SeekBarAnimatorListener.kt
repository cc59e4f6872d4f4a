/*
 * Applies each animation frame to a mood seek bar. Mode 0 sets the animated integer value, then
 * notifies the value listener with false and the thumb listener with a 0..1 fraction. Other modes
 * animate the thumb radius, and both paths redraw.
 */
package app.mood2

import android.animation.ValueAnimator
import com.lp.diary.time.lock.feature.mood.BidirectionalMoodSeekBar

/**
 * 滑块数值与滑块半径动画的更新监听器
 */
class SeekBarAnimatorListener(
    target: BidirectionalMoodSeekBar,
    animation: Int
) : ValueAnimator.AnimatorUpdateListener {
    val animation: Int = animation
    val target: BidirectionalMoodSeekBar = target

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val bar = target
        when (this.animation) {
            0 -> {
                // animatedValue must be an Int here and a Float in the radius branch, so the
                // animator's value type must match animation.
                val value = animator.animatedValue as Int
                bar.setValue(value)

                bar.onValueChangeListener?.invoke(value, false)
                // value runs from -100 to 100; map it to 0..1
                val positionIndex = (value + 100) / 200.0f
                // For example, -100 gives 0, 0 gives 0.5 and 50 gives 0.75.
                bar.onThumbPositionChangeListener?.invoke(positionIndex)
                bar.invalidate()
            }

            else -> {
                val radius = animator.animatedValue as Float
                bar.currentThumbRadius = radius
                bar.invalidate()
            }
        }
    }
}
