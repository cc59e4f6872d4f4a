/*
 * Sends each ValueAnimator frame to one of several targets chosen by kind. It reads animatedValue
 * as a Float and pushes it into the target: an ImageView's Y translation (0), a filter sheet's dim
 * amount (2), a cover transition's progress (3) or a page flip's progress (4). The animator must
 * produce Float values, as ValueAnimator.ofFloat does, or the cast throws ClassCastException on
 * the first frame. Every other kind, including values outside 0..12, throws IllegalStateException
 * on each update.
 */
package ui.animator

import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.camera.view.ScreenFlashView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.media3.ui.DefaultTimeBar
import com.airbnb.lottie.AsyncUpdates
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.internal.ClippableRoundedCornerLayout
import app.notebook.filter.TimeLineFilterSheet
import app.notebook.ui.CoverTransitionView
import app.notebook.ui.PageFlipView as PageFlipView2
import color.ColorHelper

/**
 * Animator update listener whose reaction is chosen by [kind]; [target] is the object it updates.
 */
class SwitchAnimatorUpdateListener(
    val kind: Int,
    val target: Any?
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Runs once per frame and casts target without a null check, so each kind must be paired with
     * a non-null target of its matching type.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                (target as ImageView).translationY = (animation.animatedValue as Float)
            }
            1 -> {
                error("tag 1: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            2 -> {
                (target as TimeLineFilterSheet).updateDimAmount(animation.animatedValue as Float)
            }
            3 -> {
                (target as CoverTransitionView).applyProgress(animation.animatedValue as Float)
            }
            4 -> {
                (target as PageFlipView2).setProgress((animation.animatedValue as Float).toDouble())
            }
            5 -> {
                error("tag 5: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            6 -> {
                error("tag 6: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            7 -> {
                error("tag 7: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            8 -> {
                error("tag 8: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            9 -> {
                error("tag 9: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            10 -> {
                error("tag 10: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            11 -> {
                error("tag 11: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            12 -> {
                error("tag 12: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
            else -> {
                // Because of this branch, an unlisted kind fails on the first frame instead of
                // being ignored. SwitchAnimatorListener differs here: it falls back to empty
                // callbacks.
                error("tag else: library copy, see SwitchAnimatorUpdateListenerLibraryCopies.kt")
            }
        }
    }
}
