package ui.animation

// Branches of SwitchAnimatorListener that copy library internals: Material's behaviours (hide on
// scroll, side and bottom sheets, expandable transformation, progress indicators, text field end
// icons), AppCompat's ActionBarOverlayLayout, MagicIndicator's fragment container, CalendarView's
// CalendarLayout and SmartRefreshLayout. Nothing in the tree builds these tags (the app builds only
// SwitchAnimatorListener(9, pager)). Moved here verbatim; this file stays in pending.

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

private class SwitchAnimatorListenerLibraryCopies : AnimatorListenerAdapter() {
    // onAnimationEnd, tag 0
    fun onAnimationEnd_tag0(kind: Int, target: Any?, animation: Animator) {
                (target as HideBottomViewOnScrollBehavior<*>).i = null
    }

    // onAnimationEnd, tag 1
    fun onAnimationEnd_tag1(kind: Int, target: Any?, animation: Animator) {
                (target as AnimationController).onEnd()
    }

    // onAnimationEnd, tag 2
    fun onAnimationEnd_tag2(kind: Int, target: Any?, animation: Animator) {
                val holder = target as TranslatingHolder<*>
                holder.view.translationY = 0f
                holder.applyTranslation(0f)
    }

    // onAnimationEnd, tag 5
    fun onAnimationEnd_tag5(kind: Int, target: Any?, animation: Animator) {
                (target as AnimationFinisher).finish()
                animation.removeListener(this)
    }

    // onAnimationEnd, tag 6
    fun onAnimationEnd_tag6(kind: Int, target: Any?, animation: Animator) {
                val container = target as ListenerHolder
                // Iterates a copy, so a callback may add or remove callbacks on the container
                // during iteration without a ConcurrentModificationException.
                val listeners: MutableList<TransitionCallback> =
                    ArrayList(container.callbacks)
                for (callback in listeners) {
                    callback.onTransitionEnd(container)
                }
    }

    // onAnimationEnd, tag 7
    fun onAnimationEnd_tag7(kind: Int, target: Any?, animation: Animator) {
                val behavior = target as SideSheetBehavior<*>
                behavior.z(5)
                // The child is only re-laid-out when the reference exists and still yields a view.
                val child = if (behavior.p_3 != null) behavior.p_3.get() else null
                child?.requestLayout()
    }

    // onAnimationEnd, tag 8
    fun onAnimationEnd_tag8(kind: Int, target: Any?, animation: Animator) {
                val fragment = target as ComponentRegistrar2
                for (magicIndicator in fragment.indicators as ArrayList<MagicIndicator>) {
                    (magicIndicator.a as IPagerNavigator?)?.onPageScrollStateChanged(0)
                }
                fragment.scrollAnimator = null
    }

    // onAnimationEnd, tag 10
    fun onAnimationEnd_tag10(kind: Int, target: Any?, animation: Animator) {
                (target as ExpandableTransformationBehavior).b = null
    }

    // onAnimationEnd, tag 11
    fun onAnimationEnd_tag11(kind: Int, target: Any?, animation: Animator) {
                    val layout = target as ActionBarOverlayLayout
                    layout.y = null
                    layout.j = false
    }

    // onAnimationEnd, tag 12
    fun onAnimationEnd_tag12(kind: Int, target: Any?, animation: Animator) {
                val behavior = target as BottomSheetBehavior<*>
                behavior.O(5)
                val child = if (behavior.t2 != null) behavior.t2.get() else null
                child?.requestLayout()
    }

    // onAnimationEnd, tag 13
    fun onAnimationEnd_tag13(kind: Int, target: Any?, animation: Animator) {
                val container = target as m_2
                // Clears the stored animator only if it is still this one, so a newer animator
                // stored meanwhile is kept.
                if (container.c as ValueAnimator? === animation) {
                    container.c = null
                }
    }

    // onAnimationEnd, tag 14
    fun onAnimationEnd_tag14(kind: Int, target: Any?, animation: Animator) {
                val layout = target as h_2
                layout.q()
                layout.r.start()
    }

    // onAnimationEnd, tag 15
    fun onAnimationEnd_tag15(kind: Int, target: Any?, animation: Animator) {
                ((target as x_2).b as PendingTask?)!!.complete()
    }

    // onAnimationEnd, tag 16
    fun onAnimationEnd_tag16(kind: Int, target: Any?, animation: Animator) {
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

    // onAnimationEnd, tag 18, 19
    fun onAnimationEnd_tag18_19(kind: Int, target: Any?, animation: Animator) {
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

    // onAnimationStart, tag 1
    fun onAnimationStart_tag1(kind: Int, target: Any?, animation: Animator) {
                (target as AnimationController).onStart(animation)
    }

    // onAnimationStart, tag 6
    fun onAnimationStart_tag6(kind: Int, target: Any?, animation: Animator) {
                val container = target as ListenerHolder
                val listeners: MutableList<TransitionCallback> =
                    ArrayList(container.callbacks)
                for (callback in listeners) {
                    callback.onTransitionStart(container)
                }
    }

    // onAnimationCancel, tag 1
    fun onAnimationCancel_tag1(kind: Int, target: Any?, animation: Animator) {
                (target as AnimationController).onCancel()
    }

    // onAnimationCancel, tag 11
    fun onAnimationCancel_tag11(kind: Int, target: Any?, animation: Animator) {
                val layout = target as ActionBarOverlayLayout
                layout.y = null
                layout.j = false
    }

    // onAnimationRepeat, tag 4
    fun onAnimationRepeat_tag4(kind: Int, target: Any?, animation: Animator) {
            super.onAnimationRepeat(animation)
            val spinner = target as DotSpinner
            // Advance to the next entry, wrapping around.
            spinner.currentIndex = (spinner.currentIndex + 1) % spinner.config.entries.size
            spinner.needsUpdate = true
    }

}
