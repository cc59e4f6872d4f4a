/*
 * Commits the final state of a finished animation to its target view, with mode choosing both the
 * expected view class and the work done. Mode 0 settles a mood seek bar, notifies its listeners
 * and gives haptic feedback. Any other mode swaps two child views of a calendar and pages one of
 * them.
 */
package app.mood2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.HapticFeedbackConstants
import android.view.View
import com.haibin.calendarview.CalendarView
import com.lp.diary.time.lock.feature.mood.BidirectionalMoodSeekBar

/**
 * Finishes an animation: mode 0 settles a [BidirectionalMoodSeekBar] on [position],
 * any other mode switches a [CalendarView] to its year pager at [position].
 */
class AnimatorEndListener(
    target: View,
    position: Int,
    mode: Int
) : AnimatorListenerAdapter() {
    val mode: Int = mode
    val target: View = target
    val position: Int = position

    /**
     * Each branch casts target, so a target that does not match the mode throws
     * ClassCastException; mode 0 must be paired with a seek bar.
     */
    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> {
                val target = target as BidirectionalMoodSeekBar
                target.setValue(this.position)
                // Listeners get true here, while per-frame updates pass false, which tells the
                // settled value apart from intermediate ones.
                target.onValueChangeListener?.invoke(this.position, true)
                // moodScore is read after setValue, so the listener sees the score for the final
                // position.
                target.onActualValueChangeListener?.invoke(target.moodScore, true)
                target.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                target.invalidate()
            }

            else -> {
                super.onAnimationEnd(animation)
                val target = target as CalendarView
                target.f.setVisibility(View.GONE)
                target.e.setVisibility(View.VISIBLE)
                val yearPager = target.e
                // The position is made relative by subtracting yearPager.I2.b0, so position 5 with
                // a b0 of 2 passes 3.
                yearPager.w(this.position - yearPager.I2.b0, false)
                val mParentLayout = target.g
                // Both the parent layout and its h field are checked for null before b() is
                // called.
                if (mParentLayout != null && mParentLayout.h != null) {
                    mParentLayout.b()
                }
            }
        }
    }
}
