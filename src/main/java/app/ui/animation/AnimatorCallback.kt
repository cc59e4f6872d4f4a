/*
 * Dispatches Animator callbacks by kind, casting target to the type that kind expects; a wrong
 * target throws ClassCastException. Only onAnimationEnd does work. Kinds 0 and 1 advance a switch
 * button's animation state and redraw it, kind 2 logs and runs a Runnable, kind 3 clears and hides
 * two theme image views, and any other kind drops a CapsuleSegmentedControl's indicatorAnimator.
 * The start, cancel and repeat callbacks only cast the target for kind 3.
 */
package app.ui.animation

import android.animation.Animator
import android.view.View
import app.theme.transition.ThemeTransitionActivity
import com.google.android.gms.internal.measurement.w1_2
import com.lihang.SwitchButton
import com.lp.diary.time.lock.feature.view.capsule.CapsuleSegmentedControl

class AnimatorCallback(val kind:Int, val target: Any): Animator.AnimatorListener {
  override fun onAnimationStart(animation: Animator) {
    when (kind) {
        0->{
        }
        1->{
        }

        2->{
            return
        }

        3->{
            target as ThemeTransitionActivity
        }

        else->{}
    }
  }

  override fun onAnimationEnd(animation: Animator) {
    when (kind) {
        0->{
            target as SwitchButton
            // States 3 and 4 return to 0. State 1 moves to 2 and sets p.radius to a. State 5 flips
            // x before returning to 0. Any other value is left alone and not redrawn.
            when (target.s) {
                1 ->{
                    target.s = 2
                    target.p.radius = target.a
                    target.postInvalidate()
                }
                3 -> {
                    target.s = 0
                    target.postInvalidate()
                }
                4 -> {
                    target.s = 0
                    target.postInvalidate()
                }
                5 -> {
                    target.x = !target.x
                    target.s = 0
                    target.postInvalidate()
                }
            }
        }

        1->{
            target as com.lp.common.uimodule.switcher.SwitchButton
            // Branches compare against the button's state fields in order, so if two fields held
            // the same value the earlier branch would win.
            when (target.animateState) {
                target.stateDragging -> {
                }
                target.statePendingDrag -> {
                    target.animateState = target.stateDragging
                    target.viewState!!.checkedLineColor = 0
                    target.viewState!!.radius = target.buttonRadius
                    target.postInvalidate()
                }
                target.statePendingReset -> {
                    target.animateState = 0
                    target.postInvalidate()
                }
                // Only settle and switch call dispatchStateChanged; reset just returns to 0 and
                // redraws.
                target.statePendingSettle -> {
                    target.animateState = 0
                    target.postInvalidate()
                    target.dispatchStateChanged()
                }
                target.stateSwitch -> {
                    target.isChecked = !target.isChecked
                    target.animateState = 0
                    target.postInvalidate()
                    target.dispatchStateChanged()
                }
            }
        }

        2->{
            w1_2.k("ScreenFlashView","ScreenFlash#apply: onAnimationEnd")
            // The log runs before the cast, so a wrong target still logs before throwing.
            target as Runnable
            target.run()
        }

        3->{
            target as ThemeTransitionActivity
            // Bitmaps are released as well as hidden, so the views keep no image after the
            // transition.
            target.behindFakeThemeImageView.setBitmap(null)
            target.frontFakeThemeImageView.setBitmap(null)
            target.frontFakeThemeImageView.visibility = View.GONE
            target.behindFakeThemeImageView.visibility = View.GONE
        }

        else->{
            target as CapsuleSegmentedControl
            target.indicatorAnimator = null
        }
    }
  }

  override fun onAnimationCancel(animation: Animator) {
    when (kind) {
        0->{
        }
        1->{
        }

        2->{
            return
        }

        3->{
            target as ThemeTransitionActivity
        }

        else->{}
    }
  }

  override fun onAnimationRepeat(animation: Animator) {
    when (kind) {
        0->{
        }
        1->{
        }

        2->{
            return
        }

        3->{
            target as ThemeTransitionActivity
        }

        else->{}
    }
  }

}
