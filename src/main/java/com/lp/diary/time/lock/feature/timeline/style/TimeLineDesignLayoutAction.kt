/*
 * Two-argument callbacks for the timeline design screen, chosen by index. Index 0 shows a
 * diagnostic report in a message dialog; any other index treats the first argument as a height and
 * applies it to the status bar background view. Every call returns Unit.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.view.View
import android.view.ViewGroup
import app.teltador.TeltaDorDiagnosticReport
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton

class TimeLineDesignLayoutAction(private val index: Int, private val activity: TimeLineDesignActivity) : Function2<Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Any? {
        if (index == 0) {
            val diagnostic = first as TeltaDorDiagnosticReport
            val message = second as String
            // The report's action supplies the negative button's label. Clicking that button goes
            // through ActivityActionHandler index 0, which casts the callback argument to Dialog
            // and calls the action's onClick.
            val action = diagnostic.toAction(activity)
            AppDialogs.showMessageDialog(
                activity,
                title = "",
                message = diagnostic.appendDetails(activity, message),
                positiveAction = DialogButton(
                        label = activity.getString(R.string.ok)
                ),
                negativeAction = DialogButton(
                        label = action.title,
                        onClick = { ActivityActionHandler(0, action).invoke(it) }
                )
            )
        } else {
            val height = first as Int
            val binder = activity.binder
            // The layout params are rewritten only when the height differs, since assigning
            // layoutParams requests a new layout. For example, a call with 48 while the height is
            // 0 sets it to 48, and a second call with 48 does nothing.
            if (binder.statusBarBg.layoutParams.height != height) {
                val statusBarBg: View = activity.binder.statusBarBg
                val layoutParams: ViewGroup.LayoutParams = statusBarBg.layoutParams
                    ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                layoutParams.height = height
                statusBarBg.layoutParams = layoutParams
            }
        }
        return Unit
    }
}
