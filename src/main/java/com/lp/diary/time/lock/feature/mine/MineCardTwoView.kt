/*
 * Inflates a card layout into this view, binds its child views by hand into MineCardTwoBinding,
 * and makes seven frames tappable, each sending a distinct code from 11 to 17 to
 * NavigationActionHandler. getViewBinding builds the binding, and initBinding reads it back
 * through mViewBinding. If that field is null, every ?. call is skipped and the card gets no
 * listeners. A red dot follows one key, and the card redraws whenever the theme changes.
 */
package com.lp.diary.time.lock.feature.mine

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import app.util5.AppUtils.Companion.setDebouncedClickListener as debouncedClick
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.core.reddot.RedDotKey
import com.lp.common.core.reddot.RedDotView
import databinding.MineCardTwoBinding
import task.BackgroundTask
import app.theme.transition.ThemeTransitionManager
import ui.base.BindingConstraintLayout
import app.callbacks2.Closeables.findActivity
import app.lock.callbacks.NavigationActionHandler

class MineCardTwoView(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<MineCardTwoBinding>(context, attrs, null) {
    /**
     * Looks up each required child in a fixed order and returns the binding only if all of them
     * are present. Otherwise it throws with the resource name of the first missing view.
     */
    override fun getViewBinding(): MineCardTwoBinding {
        // The layout is inflated with attachToRoot false and then added explicitly, so the root is
        // a child of this view before the lookups run.
        val view = LayoutInflater.from(context).inflate(2131558680, this, false)
        addView(view)
        // id always holds the ID being looked up and is overwritten just before each lookup, so
        // after the run block it names the view that failed.
        var id = 2131362003
        // 任一必需视图缺失时跳出，抛出缺失 ID 的异常
        run {
            // A null result leaves only the run block and falls through to the throw. A non-null
            // result of the wrong type fails the cast with ClassCastException instead.
            val layout = D1_2.n(id, view) as FrameLayout? ?: return@run
            id = 2131362063
            val layout1 = D1_2.n(id, view) as FrameLayout? ?: return@run
            id = 2131362715
            val view1 = D1_2.n(id, view) as MaterialCardView? ?: return@run
            id = 2131362739
            val view2 = D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131362757
            val view3 = D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131362763
            val view4 = D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131362765
            val view5 = D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131362775
            val view6 = D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131362780
            val view7 = D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131362784
            val view8 = D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131362931
            val layout2 = D1_2.n(id, view) as FrameLayout? ?: return@run
            id = 2131362934
            val layout3 = D1_2.n(id, view) as FrameLayout? ?: return@run
            id = 2131362936
            val layout4 = D1_2.n(id, view) as FrameLayout? ?: return@run
            id = 2131362956
            val layout5 = D1_2.n(id, view) as FrameLayout? ?: return@run
            id = 2131362967
            val layout6 = D1_2.n(id, view) as FrameLayout? ?: return@run
            id = 2131363332
            val redDot = D1_2.n(id, view) as RedDotView? ?: return@run
            id = 2131363834
            val view10 = D1_2.n(id, view) as TextView? ?: return@run
            id = 2131363882
            val view11 = D1_2.n(id, view) as TextView? ?: return@run
            id = 2131363889
            val view12 = D1_2.n(id, view) as TextView? ?: return@run
            id = 2131363893
            val view13 = D1_2.n(id, view) as TextView? ?: return@run
            id = 2131363906
            val view14 = D1_2.n(id, view) as TextView? ?: return@run
            id = 2131363925
            val view15 = D1_2.n(id, view) as TextView? ?: return@run
            id = 2131363934
            val view16 = D1_2.n(id, view) as TextView? ?: return@run
            // Arguments must follow the binding constructor's parameter order. Swapping two views
            // of the same type would still compile but bind the wrong widgets.
            return MineCardTwoBinding(
                view as ConstraintLayout, layout,
                layout1, view1, view2, view3, view4,
                view5, view6, view7, view8, layout2,
                layout3, layout4, layout5, layout6,
                redDot, view10, view11, view12, view13,
                view14, view15, view16
            )
        }
        // For example, if the lookup of 2131362063 returns null, id still equals 2131362063 and
        // its resource name goes into the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This runs on every attach, so removing and re-adding the card starts the task again.
        BackgroundTask.start(context)
    }

    override fun initBinding() {
        super.initBinding()
        // Each listener ignores repeat taps within 500 ms. The frame-to-code pairs are layout4 15,
        // layout5 16, layout3 14, layout 11, layout1 13, layout2 12 and layout6 17.
        mViewBinding?.layout4?.debouncedClick(500L) {
            NavigationActionHandler(15).invoke(it)
        }
        mViewBinding?.layout5?.debouncedClick(500L) {
            NavigationActionHandler(16).invoke(it)
        }
        mViewBinding?.layout3?.debouncedClick(500L) {
            NavigationActionHandler(14).invoke(it)
        }
        mViewBinding?.layout?.debouncedClick(500L) {
            NavigationActionHandler(11).invoke(it)
        }
        mViewBinding?.layout1?.debouncedClick(500L) {
            NavigationActionHandler(13).invoke(it)
        }
        mViewBinding?.layout2?.debouncedClick(500L) {
            NavigationActionHandler(12).invoke(it)
        }
        (findActivity(context) as? LifecycleOwner)?.let { activity ->
            mViewBinding?.redDot?.observeKey(RedDotKey.MINE_NOTEBOOK_MANAGER, activity)
        }
        // The observer is tied to the activity's lifecycle, so it stops when the activity is
        // destroyed. Each theme emission only requests a redraw.
        findActivity(context)?.let { activity ->
            ThemeTransitionManager.instance.themeLiveData.observe(activity as AppCompatActivity) {
                invalidate()
            }
        }
        mViewBinding?.layout6?.debouncedClick(500L) {
            NavigationActionHandler(17).invoke(it)
        }
    }
}
