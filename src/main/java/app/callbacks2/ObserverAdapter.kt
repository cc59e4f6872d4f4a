/*
 * Routes each value an observed LiveData emits according to kind: kind 0 forwards to a
 * CallbackDispatcher, kind 1 turns an export update into ImportController state, kind 2 shows a
 * themed message dialog on a PerActivity, kind 3 hands the value to an ActivityActionHandler, and
 * other kinds call a plain function. Both fields are fixed at construction, so target must already
 * have the type its kind expects or the cast fails when the first value arrives.
 */
package app.callbacks2

import androidx.lifecycle.Observer
import app.callbacks.CallbackDispatcher
import app.dialog.DialogHelper
import app.dialog2.ExportState
import app.theme.ThemeManager
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.backup.ExportingState
import com.lp.diary.time.lock.feature.backup.IdleState
import com.lp.diary.time.lock.feature.backup.ImportController
import com.lp.diary.time.lock.feature.backup.StoppedState
import com.lp.diary.time.lock.feature.backup.SuccessState
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.presenter.ExportType
import com.lp.diary.time.lock.feature.timeline.style.ActivityActionHandler

class ObserverAdapter(val kind: Int, val target: Any?) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (target as CallbackDispatcher).invoke(value)
            1 -> {
                val state = value as ExportState
                val liveData = (target as ImportController).exportState
                val progress = state.progress
                // IdleState stays in place for status ordinal 4 and for ordinal 3 without a file,
                // so a finished export whose file is null leaves the screen idle.
                var next: Any = IdleState
                // Map the export phase to the state shown by the backup screen
                when (state.status.ordinal) {
                    // Ordinals 0, 1 and 2 are all shown the same way, as an ExportingState
                    // carrying the raw progress and the full update.
                    0, 1 -> next = ExportingState(progress, state)
                    3 -> {
                        val file = state.file
                        if (file != null) {
                            // The success state always labels the result as a PDF export.
                            next = SuccessState(file, ExportType.PDF, state)
                        }
                    }
                    4 -> {}
                    2 -> next = ExportingState(progress, state)
                    5 -> next = StoppedState
                    else -> throw NoWhenBranchMatchedException()
                }
                // The value is assigned directly rather than posted, which relies on LiveData
                // delivering observer callbacks on the main thread.
                liveData.value = next
            }
            2 -> {
                val message = value as String
                val descColor = ThemeManager.getCurrentTheme().getSecondaryTextColor()
                val cardColor = ThemeManager.getCurrentTheme().getCardColor()
                val titleColor = ThemeManager.getCurrentTheme().getSubtitleColor()
                val activity = target as PerActivity
                // The dialog text is the received message, and its action sends the user home and
                // finishes the activity.
                DialogHelper.showIconWithTextDialog(
                    activity, 2131231104, descColor, cardColor, message, titleColor, null,
                    app.dialog.ActionCallback { activity.launchHomeAndFinish() }
                )
                ErrorReporter.getInstance().getEventTracker()
            }
            3 -> {
                (target as ActivityActionHandler).invoke(value)
            }
            else -> {
                // Every other kind wraps a one-argument callback that takes the value.
                (target as (Any?) -> Any?).invoke(value)
            }
        }
    }
}
