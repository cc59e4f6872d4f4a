/*
 * Runs a different action at each stage of an animation, chosen by an integer kind, so one
 * listener class serves many animations. The kind decides which type `target` is cast to. On end,
 * kind 3 makes a View visible, kind 9 ends a ViewPager2 fake drag, and kind 17 hides a RedDotView
 * and resets its scale to 1. Many other listed kinds throw IllegalStateException through error()
 * from the callback that names them. Kinds without a branch in a callback fall back to
 * AnimatorListenerAdapter's empty default.
 */
package ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import androidx.appcompat.widget.ActionBarOverlayLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.model.m_2
import androidx.work.impl.model.x_2
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import com.haibin.calendarview.CalendarDelegate
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.transformation.ExpandableTransformationBehavior
import com.haibin.calendarview.CalendarLayout
import com.lp.common.core.reddot.RedDotView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Animator listener whose reaction is chosen by [kind]; [target] is the object it acts on.
 */
class SwitchAnimatorListener(
    val kind: Int,
    val target: Any?
) : AnimatorListenerAdapter() {
    /**
     * The kind must match the type passed as target, because kinds 9 and 17 cast without a null
     * check and throw on a null or mismatched target. Only kind 3 tolerates a null target.
     */
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                error("tag 0: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            1 -> {
                error("tag 1: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            2 -> {
                error("tag 2: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            3 -> {
                // The nullable cast lets a null target be skipped, but a non-null target that is
                // not a View still throws ClassCastException.
                val view = target as View?
                if (view != null) {
                    view.visibility = View.VISIBLE
                }
            }

            5 -> {
                error("tag 5: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            6 -> {
                error("tag 6: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            7 -> {
                error("tag 7: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            8 -> {
                error("tag 8: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            // Finishes the ViewPager2's fake drag when the animator that drove it stops.
            9 -> {
                (target as ViewPager2).endFakeDrag()
            }

            10 -> {
                error("tag 10: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            // Kinds 11 and 17 share this branch and are split again by the inner test. Only 17
            // acts on end, while 11 throws here and also in onAnimationCancel.
            11, 17 -> {
                if (kind == 17) {
                    val view = target as RedDotView
                    // The scale goes back to 1 after the dot is hidden, so a later show starts
                    // from full size rather than from the animation's final scale.
                    view.visibility = View.GONE
                    view.scaleX = 1f
                    view.scaleY = 1f
                } else {
                    error("tag 11: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
                }
            }

            12 -> {
                error("tag 12: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            13 -> {
                error("tag 13: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            14 -> {
                error("tag 14: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            15 -> {
                error("tag 15: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            16 -> {
                error("tag 16: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            // Kinds 18 and 19 have no branch in any other callback, so ending is the only point
            // where they act.
            18, 19 -> {
                error("tag 18, 19: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            else -> super.onAnimationEnd(animation)
        }
    }

    /**
     * Only kinds 1 and 6 handle the start, both by throwing. Every other kind gets the empty
     * default.
     */
    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            1 -> {
                error("tag 1: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            6 -> {
                error("tag 6: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            else -> super.onAnimationStart(animation)
        }
    }

    /**
     * A cancelled Animator also receives onAnimationEnd, so kinds 1 and 11 throw here first,
     * before their end branches are ever reached.
     */
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            1 -> {
                error("tag 1: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            11 -> {
                error("tag 11: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
            }

            else -> super.onAnimationCancel(animation)
        }
    }

    /**
     * Kind 4 has no branch in any other callback, so a repeat is the only event that makes it act.
     */
    override fun onAnimationRepeat(animation: Animator) {
        if (kind == 4) {
            error("tag 4: library copy, see SwitchAnimatorListenerLibraryCopies.kt")
        } else {
            super.onAnimationRepeat(animation)
        }
    }
}
