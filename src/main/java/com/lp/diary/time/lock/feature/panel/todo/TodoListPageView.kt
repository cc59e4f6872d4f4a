package com.lp.diary.time.lock.feature.panel.todo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks2.Closeables
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage
import app.common.util.AppContextProvider as AppUtils
import app.databinding.TodoListBinding
import app.ui.todo.TodoListPageLambda
import app.util5.AppUtils.Companion.setDebouncedClickListener as setDebouncedClick
import app.util5.AppUtils.Companion.setVisibleOrInvisible
import app.common.AppUtils as HelperHolder
import app.backup.ObserverWrapper
import app.util6.ErrorReporter

class TodoListPageView(context: Context) : BaseToolSecondardPage<TodoListBinding>(context) {

    override fun getViewBinding(): TodoListBinding {
        // The layout is inflated with attachToRoot false and then added by hand, so this page is
        // both the layout-params parent and the actual parent.
        val view = LayoutInflater.from(getContext()).inflate(2131558551, this, false)
        addView(view)

        // 必需的子视图缺失时，按资源名抛出异常
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        // Each result is cast to a nullable view type, and null goes to missingView, so the
        // binding is never built with an absent child.
        val indicatorIcon = D1_2.n(2131363244, view) as ImageView? ?: missingView(2131363244)
        val mainEntry = D1_2.n(2131363780, view) as FrameLayout? ?: missingView(2131363780)
        val upperDivider = D1_2.n(2131363781, view) as View? ?: missingView(2131363781)
        val centerDivider = D1_2.n(2131363782, view) as View? ?: missingView(2131363782)
        val lowerDivider = D1_2.n(2131363783, view) as View? ?: missingView(2131363783)
        val leftIcon = D1_2.n(2131363784, view) as ImageView? ?: missingView(2131363784)
        val centerIcon = D1_2.n(2131363785, view) as ImageView? ?: missingView(2131363785)
        val rightIcon = D1_2.n(2131363786, view) as ImageView? ?: missingView(2131363786)
        val sideEntry = D1_2.n(2131363787, view) as FrameLayout? ?: missingView(2131363787)
        val leftMark = D1_2.n(2131363788, view) as View? ?: missingView(2131363788)
        val centerMark = D1_2.n(2131363789, view) as View? ?: missingView(2131363789)
        val rightMark = D1_2.n(2131363790, view) as View? ?: missingView(2131363790)
        // These three frames are not kept in the binding; the lookups only make a layout without
        // them fail here.
        D1_2.n(2131363791, view) as FrameLayout? ?: missingView(2131363791)
        D1_2.n(2131363792, view) as FrameLayout? ?: missingView(2131363792)
        D1_2.n(2131363793, view) as FrameLayout? ?: missingView(2131363793)

        // The root cast throws if the inflated top view is not a ConstraintLayout; the twelve
        // children follow in the constructor's order.
        return TodoListBinding(
            view as ConstraintLayout, indicatorIcon,
            mainEntry, upperDivider, centerDivider, lowerDivider, leftIcon, centerIcon,
            rightIcon, sideEntry, leftMark, centerMark, rightMark
        )
    }

    override fun initBinding() {
        super.initBinding()
        (mViewBinding as? TodoListBinding)?.mainEntry?.setDebouncedClick(500L, TodoListPageLambda(this, 0))

        (mViewBinding as? TodoListBinding)?.sideEntry?.setDebouncedClick(500L, TodoListPageLambda(this, 1))

        (mViewBinding as? TodoListBinding)?.indicatorIcon?.setVisibleOrInvisible(
            !ErrorReporter.getInstance().shouldBypassInit()
        )

        // If no AppCompatActivity stands behind the context, or any link in the helper chain is
        // null, no observer is registered.
        val activity = Closeables.findActivity(getContext()) as? AppCompatActivity
        if (activity != null) {
            // The editor's page background; each change re-tints the page.
            HelperHolder.sharedHelper?.model?.contentObserver?.observe(
                activity,
                ObserverWrapper(11, TodoListPageLambda(this, 2))
            )
        }
    }

    override fun getTitleName(): String {
        return AppUtils.context.resources.getString(R.string.page_to_do_list)
    }

    companion object {
        /** The page's initial state, which its actions read. */
        const val defaultValue: Int = 0
    }
}
