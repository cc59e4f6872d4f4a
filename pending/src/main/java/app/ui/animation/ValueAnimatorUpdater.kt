package app.ui.animation

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import app.lifecycle.task.TaskDispatcher
import calendar.CalendarHolder
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.lihang.SwitchButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelbiz.a_2
import indicator.ComponentRegistrar2
import progress.ProgressRenderer

/**
 * One listener serves many animations. kind selects both the branch and the type target is cast
 * to, and a mismatched pair throws ClassCastException on the first frame.
 */
class ValueAnimatorUpdater(val kind:Int, val target: Any): ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    when (kind) {
        0->{
            target as LoadingViewHolder
            target.loadingView.E = animation.animatedValue as Int
            // Int equality, so the delayed TaskDispatcher is posted only on a frame whose value
            // equals i.left exactly.
            if (target.loadingView.E == target.loadingView.i.left) {
                target.loadingView.postDelayed(TaskDispatcher(14,this),1500);
            }
            target.loadingView.postInvalidate()
        }

        1->{
            val animatePercent = animation.animatedValue as Float
            target as SwitchButton
            // The colour changes only at the ends of the animation, at 1f and 0f. An E of -101
            // leaves the colour unchanged at 1f.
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
                    // In state 1 only the radius and background are interpolated, and buttonX
                    // keeps its value.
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
                    // This normalises the button position between l and m. For example, l = 10, m
                    // = 50 and buttonX = 30 give 0.5, so the colour is halfway from i to j and the
                    // radius is a / 2.
                    val fraction = (target.p.buttonX - target.l) / (target.m - target.l)
                    target.p.backgroundColor = target.w.evaluate(fraction, target.i, target.j) as Int
                    target.p.radius = fraction * target.a
                }
                else -> {}
            }
            target.postInvalidate()
        }

        2->{
            val animatePercent = animation.animatedValue as Float
            target as com.lp.common.uimodule.switcher.SwitchButton
            when (target.animateState) {
                // The three pending branches run the same steps. Only the buttonX step depends on
                // the state.
                target.statePendingSettle -> {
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
                    // This is never true inside the statePendingDrag branch, so buttonX is left
                    // unchanged while pending a drag.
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
                    target.viewState!!.buttonX = a_2.a(
                        target.afterState!!.buttonX,
                        target.beforeState!!.buttonX, animatePercent, target.beforeState!!.buttonX
                    )
                    // This uses the same normalisation as the other switch. fraction 0 gives
                    // uncheckColor and no radius, and fraction 1 gives checkedColor and the full
                    // buttonRadius.
                    val fraction = (target.viewState!!.buttonX - target.buttonMinX) / (target.buttonMaxX - target.buttonMinX)
                    target.viewState!!.backgroundColor = target.argbEvaluator.evaluate(fraction, target.uncheckColor, target.checkedColor) as Int
                    target.viewState!!.radius = target.buttonRadius * fraction
                    // An ARGB value of 0 is fully transparent, so the check line fades in as the
                    // button moves.
                    target.viewState!!.checkedLineColor = target.argbEvaluator.evaluate(fraction, 0, target.checkLineColor) as Int
                }
            }
            target.postInvalidate()
        }

        3->{
            val currentValue = animation.animatedValue as Float
            // toInt() truncates toward zero, so negative values need correcting. For example, -0.3
            // becomes index -1 with percent 0.7, and 2.25 becomes index 2 with percent 0.25. An
            // exact -1.0 becomes index -2 with percent 1.
            var index = currentValue.toInt()
            var percent = currentValue - index
            if (currentValue < 0) {
                index--
                percent += 1f
            }

            target as ComponentRegistrar2
                for (mIndicator in target.magicIndicators) {
                    // Indicators whose a is null are skipped.
                    mIndicator.a?.onPageScrolled(index, percent, 0)
                }
        }

        4->{
            val currentValue = animation.animatedValue as Int
            target as TabLayout
            target.scrollTo(currentValue, 0)
        }

        5->{
            target as View
            target.invalidate()
        }

        6->{
            target as TextView
            // The same value drives both axes, so the text scales uniformly.
            val scale = animation.animatedValue as Float
            target.scaleX = scale
            target.scaleY = scale
        }

        7->{
            val value = animation.animatedValue as Float
            target as TextInputLayout
            target.T2.p(value)
        }

        8->{
            val interpolatedTime = animation.animatedValue as Float
            target as ProgressRenderer
            target.updateProgress(interpolatedTime)

        }

        9->{
            val openCurrentAngle = (animation.animatedValue as Float) * 1.0f
            target as CalendarHolder
            // The value is divided by k and then multiplied by l. For example, 50 / 100 * 300
            // gives a translation of 150.
            target.calendarLayout.d.setTranslationY(openCurrentAngle / target.calendarLayout.k * target.calendarLayout.l)
            target.calendarLayout.p = true

        }

        10->{
            val animatedValue = animation.animatedValue as Int
            target as SmartRefreshLayout
            target.Y2.b(animatedValue, false)
        }

        else->{
            // Every kind not listed above, including negative values, lands here.
            target as CollapsingToolbarLayout
            val newAlpha = animation.animatedValue as Int
            target.setScrimAlpha(newAlpha)
        }
    }
  }

}
