/*
 * Applies each ValueAnimator frame to a target chosen by kind. Kinds 1 and 2 drive two switch
 * button types: they compute radius, button position and colours from the animated fraction
 * according to the button's current state, then redraw it. Kind 4 scrolls a TabLayout, kind 5 just
 * invalidates a View, and kind 6 scales a TextView. Kinds not listed ignore the update.
 */
package app.ui.animation

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.lihang.SwitchButton
import com.tencent.mm.opensdk.modelbiz.a_2

class ValueAnimatorUpdater(val kind:Int, val target: Any): ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    when (kind) {
        1->{
            // The animator must yield Float values, otherwise this cast throws.
            val animatePercent = animation.animatedValue as Float
            target as SwitchButton
            // Colours are set only on exact end values: at 1 when x is false and E isn't -101, and
            // at 0 when x is true. In-between frames leave n unchanged.
            if (animatePercent == 1f && !target.x && target.E != -101) {
                target.n.setColor(target.E)
            } else if (animatePercent == 0f && target.x) {
                target.n.setColor(target.D)
            }

            when (target.s) {
                1, 3, 4 -> {
                    target.p.radius = a_2.a(
                        target.r.radius, target.q.radius,
                        animatePercent, target.q.radius
                    )
                    // State 1 changes radius and colour but keeps p.buttonX.
                    if (target.s != 1) {
                        target.p.buttonX = a_2.a(
                            target.r.buttonX, target.q.buttonX,
                            animatePercent, target.q.buttonX
                        )
                    }
                    target.p.backgroundColor = target.w.evaluate(
                        animatePercent, target.q.backgroundColor,
                        target.r.backgroundColor
                    ) as Int
                }
                5 -> {
                    target.p.buttonX = a_2.a(
                        target.r.buttonX, target.q.buttonX,
                        animatePercent, target.q.buttonX
                    )
                    // Example: l = 10, m = 50 and buttonX = 30 give fraction 0.5, so the colour is
                    // evaluated halfway between i and j and the radius is half of a.
                    val fraction = (target.p.buttonX - target.l) / (target.m - target.l)
                    target.p.backgroundColor = target.w.evaluate(fraction, target.i, target.j) as Int
                    target.p.radius = fraction * target.a
                }
                else -> {}
            }
            target.postInvalidate()
        }

        2->{
            // viewState, beforeState and afterState must be set before the animator runs, as each
            // !! throws on null.
            val animatePercent = animation.animatedValue as Float
            target as com.lp.common.uimodule.switcher.SwitchButton
            when (target.animateState) {
                target.statePendingSettle -> {
                    // The colour blends run from beforeState to afterState; a_2.a takes
                    // afterState, beforeState, the fraction and beforeState again.
                    target.viewState!!.checkedLineColor = target.argbEvaluator.evaluate(
                        animatePercent, target.beforeState!!.checkedLineColor,
                        target.afterState!!.checkedLineColor
                    ) as Int
                    target.viewState!!.radius = a_2.a(
                        target.afterState!!.radius,
                        target.beforeState!!.radius, animatePercent, target.beforeState!!.radius
                    )
                    // In the settle and reset branches this holds unless their state value equals
                    // statePendingDrag, so buttonX moves with the animation.
                    if (target.animateState != target.statePendingDrag) {
                        target.viewState!!.buttonX = a_2.a(
                            target.afterState!!.buttonX,
                            target.beforeState!!.buttonX, animatePercent, target.beforeState!!.buttonX
                        )
                    }
                    target.viewState!!.backgroundColor = target.argbEvaluator.evaluate(
                        animatePercent, target.beforeState!!.backgroundColor,
                        target.afterState!!.backgroundColor
                    ) as Int
                }
                target.statePendingReset -> {
                    target.viewState!!.checkedLineColor = target.argbEvaluator.evaluate(
                        animatePercent, target.beforeState!!.checkedLineColor,
                        target.afterState!!.checkedLineColor
                    ) as Int
                    target.viewState!!.radius = a_2.a(
                        target.afterState!!.radius,
                        target.beforeState!!.radius, animatePercent, target.beforeState!!.radius
                    )
                    if (target.animateState != target.statePendingDrag) {
                        target.viewState!!.buttonX = a_2.a(
                            target.afterState!!.buttonX,
                            target.beforeState!!.buttonX, animatePercent, target.beforeState!!.buttonX
                        )
                    }
                    target.viewState!!.backgroundColor = target.argbEvaluator.evaluate(
                        animatePercent, target.beforeState!!.backgroundColor,
                        target.afterState!!.backgroundColor
                    ) as Int
                }
                target.statePendingDrag -> {
                    target.viewState!!.checkedLineColor = target.argbEvaluator.evaluate(
                        animatePercent, target.beforeState!!.checkedLineColor,
                        target.afterState!!.checkedLineColor
                    ) as Int
                    target.viewState!!.radius = a_2.a(
                        target.afterState!!.radius,
                        target.beforeState!!.radius, animatePercent, target.beforeState!!.radius
                    )
                    // In the drag branch this test is false, so buttonX is not changed while a
                    // drag is pending.
                    if (target.animateState != target.statePendingDrag) {
                        target.viewState!!.buttonX = a_2.a(
                            target.afterState!!.buttonX,
                            target.beforeState!!.buttonX, animatePercent, target.beforeState!!.buttonX
                        )
                    }
                    target.viewState!!.backgroundColor = target.argbEvaluator.evaluate(
                        animatePercent, target.beforeState!!.backgroundColor,
                        target.afterState!!.backgroundColor
                    ) as Int
                }
                target.stateSwitch -> {
                    // Only buttonX comes from the animator. Background, radius and check-line
                    // colour follow from where the button sits between buttonMinX and buttonMaxX.
                    target.viewState!!.buttonX = a_2.a(
                        target.afterState!!.buttonX,
                        target.beforeState!!.buttonX, animatePercent, target.beforeState!!.buttonX
                    )
                    // Example: min 0, max 100 and buttonX 25 give fraction 0.25, so the radius is
                    // a quarter of buttonRadius and both colours are evaluated at 0.25.
                    val fraction = (target.viewState!!.buttonX - target.buttonMinX) / (target.buttonMaxX - target.buttonMinX)
                    target.viewState!!.backgroundColor = target.argbEvaluator.evaluate(fraction, target.uncheckColor, target.checkedColor) as Int
                    target.viewState!!.radius = target.buttonRadius * fraction
                    target.viewState!!.checkedLineColor = target.argbEvaluator.evaluate(fraction, 0, target.checkLineColor) as Int
                }
            }
            target.postInvalidate()
        }

        4->{
            // The animator must produce Int values here; y is held at 0, so only the horizontal
            // scroll changes.
            val currentValue = animation.animatedValue as Int
            target as TabLayout
            target.scrollTo(currentValue, 0)
        }

        5->{
            target as View
            // The animated value is ignored; each frame only forces a redraw.
            target.invalidate()
        }

        6->{
            target as TextView
            val scale = animation.animatedValue as Float
            // One value sets both axes, keeping the scale uniform.
            target.scaleX = scale
            target.scaleY = scale
        }

    }
  }

}
