package ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import androidx.appcompat.widget.ActionBarOverlayLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.model.m_2
import androidx.work.impl.model.x_2
import app.back.TranslatingHolder
import progress.TransitionCallback
import progress.DotSpinner
import transition.AnimationFinisher
import callbacks.ListenerHolder
import controller.AnimationController
import indicator.ComponentRegistrar2
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import task.PendingTask
import calendar.CalendarHolder
import com.haibin.calendarview.CalendarDelegate
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.transformation.ExpandableTransformationBehavior
import com.google.android.material.textfield.h_2
import com.haibin.calendarview.CalendarLayout
import com.lp.common.core.reddot.RedDotView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import utils.RefreshWrapper
import refresh.RefreshHelper
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Animator listener whose reaction is chosen by [kind]; [target] is the object it acts on.
 */
class SwitchAnimatorListener(
    val kind: Int,
    val target: Any?
) : AnimatorListenerAdapter() {
    /**
     * Only kinds 0–3, 5–19 react here; kind 4 and unknown kinds fall to the adapter's empty
     * callback.
     */
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                (target as HideBottomViewOnScrollBehavior<*>).i = null
            }

            1 -> {
                (target as AnimationController).onEnd()
            }

            2 -> {
                val holder = target as TranslatingHolder<*>
                holder.view.translationY = 0f
                holder.applyTranslation(0f)
            }

            3 -> {
                val view = target as View?
                if (view != null) {
                    view.visibility = View.VISIBLE
                }
            }

            // The listener detaches itself after finishing, so a later run of the same animator
            // does not call finish() again.
            5 -> {
                (target as AnimationFinisher).finish()
                animation.removeListener(this)
            }

            6 -> {
                val container = target as ListenerHolder
                // Iterates a copy, so a callback may add or remove callbacks on the container
                // during iteration without a ConcurrentModificationException.
                val listeners: MutableList<TransitionCallback> =
                    ArrayList(container.callbacks)
                for (callback in listeners) {
                    callback.onTransitionEnd(container)
                }
            }

            7 -> {
                val behavior = target as SideSheetBehavior<*>
                behavior.z(5)
                // The child is only re-laid-out when the reference exists and still yields a view.
                val child = if (behavior.p_3 != null) behavior.p_3.get() else null
                child?.requestLayout()
            }

            8 -> {
                val fragment = target as ComponentRegistrar2
                for (magicIndicator in fragment.indicators as ArrayList<MagicIndicator>) {
                    (magicIndicator.a as IPagerNavigator?)?.onPageScrollStateChanged(0)
                }
                fragment.scrollAnimator = null
            }

            9 -> {
                (target as ViewPager2).endFakeDrag()
            }

            10 -> {
                (target as ExpandableTransformationBehavior).b = null
            }

            // Kind 11 is reset here and again in onAnimationCancel; a cancelled animator also
            // reports its end, so the reset can run twice, which is harmless since it only assigns
            // fixed values.
            11, 17 -> {
                if (kind == 17) {
                    // Visibility and scale are restored together so the view is hidden at normal
                    // size, ready for the next show.
                    val view = target as RedDotView
                    view.visibility = View.GONE
                    view.scaleX = 1f
                    view.scaleY = 1f
                } else {
                    val layout = target as ActionBarOverlayLayout
                    layout.y = null
                    layout.j = false
                }
            }

            12 -> {
                val behavior = target as BottomSheetBehavior<*>
                behavior.O(5)
                val child = if (behavior.t2 != null) behavior.t2.get() else null
                child?.requestLayout()
            }

            13 -> {
                val container = target as m_2
                // Clears the stored animator only if it is still this one, so a newer animator
                // stored meanwhile is kept.
                if (container.c as ValueAnimator? === animation) {
                    container.c = null
                }
            }

            14 -> {
                val layout = target as h_2
                layout.q()
                layout.r.start()
            }

            15 -> {
                ((target as x_2).b as PendingTask?)!!.complete()
            }

            16 -> {
                super.onAnimationEnd(animation)
                val holder = target as CalendarHolder
                val layout = holder.calendarLayout
                layout.p = false
                layout.c = true
                CalendarLayout.a(layout)
                val delegate: CalendarDelegate? = holder.calendarLayout.w
                if (delegate != null) {
                    delegate.javaClass
                }
            }

            18, 19 -> {
                // Zero-duration animations are ignored.
                if (animation == null || animation.getDuration() != 0L) {
                    if (kind == 18) {
                        val layout = target as SmartRefreshLayout
                        layout.j3 = null
                        // With b at 0, a settled state other than None returns to None; an opening
                        // or dragging state only syncs the vice state.
                        if (layout.b == 0) {
                            val s = layout.Z2
                            if (s !== RefreshState.None && !s.isOpening && !s.isDragging) {
                                layout.t(RefreshState.None)
                            } else if (s !== layout.a3) {
                                layout.setViceState(s)
                            }
                        } else {
                            val s = layout.Z2
                            if (s !== layout.a3) {
                                layout.setViceState(s)
                            }
                        }
                    } else {
                        val wrapper = target as RefreshWrapper
                        val helper = wrapper.delegate as RefreshHelper
                        val layout = helper.refreshLayout
                        layout.f3 = false
                        // Refresh is only re-triggered when the helper asks for it; LoadFinish is
                        // then moved back to None.
                        if (helper.shouldRefresh) {
                            layout.v(true)
                        }
                        val layout2 = helper.refreshLayout
                        if (layout2.Z2 === RefreshState.LoadFinish) {
                            layout2.t(RefreshState.None)
                        }
                    }
                }
            }

            else -> super.onAnimationEnd(animation)
        }
    }

    /**
     * Only kinds 1 and 6 react to start; 6 mirrors its end branch with onTransitionStart.
     */
    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            1 -> {
                (target as AnimationController).onStart(animation)
            }

            6 -> {
                val container = target as ListenerHolder
                val listeners: MutableList<TransitionCallback> =
                    ArrayList(container.callbacks)
                for (callback in listeners) {
                    callback.onTransitionStart(container)
                }
            }

            else -> super.onAnimationStart(animation)
        }
    }

    /**
     * Only kinds 1 and 11 react to cancel; 11 applies the same reset as on end.
     */
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            1 -> {
                (target as AnimationController).onCancel()
            }

            11 -> {
                val layout = target as ActionBarOverlayLayout
                layout.y = null
                layout.j = false
            }

            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        // Kind 4 acts only on repeat, advancing one entry per cycle.
        if (kind == 4) {
            super.onAnimationRepeat(animation)
            val spinner = target as DotSpinner
            // Advance to the next entry, wrapping around.
            spinner.currentIndex = (spinner.currentIndex + 1) % spinner.config.entries.size
            spinner.needsUpdate = true
        } else {
            super.onAnimationRepeat(animation)
        }
    }
}
