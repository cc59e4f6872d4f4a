/*
 * Handles clicks for the recycle bin's two bulk actions, chosen by mode. Mode 0 restores the
 * selection at once; any other value deletes it after a confirmation dialog. Both paths copy the
 * adapter's selection, show a warning and stop when it is empty, and run their task through
 * ExclusiveTaskRunner in a new MainScope. activity.isProcessing is the busy flag: it is checked on
 * entry and set to true just before each launch.
 */
package feature.trash

import app.toast.ToastHelper
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.dialog.GlassAlertDialog
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TrashActionHandler(
    private val activity: RecycleBinActivity,
    private val mode: Int
) : (Any?) -> Any? {
    override fun invoke(v: Any?) {
        when (mode) {
            0 -> {
                if (activity.isProcessing) return
                // toSet takes a copy, so later changes to the adapter's selection do not reach the
                // running task.
                val selected = activity.adapter.selectedUuids.toSet()
                if (selected.isEmpty()) {
                    ToastHelper.showWarn(androidx.work.impl.model.f.k(R.string.toast_operation_failed_selection), true)
                    return
                }
                val task = RestoreSelectedTask(selected, activity)
                if (!activity.isProcessing) {
                    activity.isProcessing = true
                    MainScope().launch {
                        ExclusiveTaskRunner(task, activity).invoke()
                    }
                }
            }
            else -> {
                if (activity.isProcessing) return
                // toSet().toList() drops duplicates and gives DeleteSelectedTask the List it
                // expects.
                val uuids = activity.adapter.selectedUuids.toSet().toList()
                if (uuids.isEmpty()) {
                    ToastHelper.showWarn(androidx.work.impl.model.f.k(R.string.toast_operation_failed_selection), true)
                    return
                }
                // A single item gets a fixed message; more items get a message built from the
                // count, so 3 selected fills in 3.
                val message = if (uuids.size == 1) activity.getString(R.string.dialog_confirm_clear_logs_msg) else activity.getString(R.string.dialog_message_delete_items, uuids.size)
                AppDialogs.createAlertDialog(activity, activity.getString(R.string.dialog_title_confirm_delete),
                    message, DialogButton(activity.getString(R.string.recycle_bin_action_delete), true) { dialog ->
                        // Same guard as mode 0: one task at a time.
                        dialog.dismiss()
                        // The flag is checked again because it may have changed while the dialog
                        // was open.
                        if (!activity.isProcessing) {
                            activity.isProcessing = true
                            MainScope().launch { ExclusiveTaskRunner(DeleteSelectedTask(uuids, activity), activity).invoke() }
                        }
                    }, DialogButton(activity.getString(R.string.app_cancel)),
                    layout = GlassAlertDialog.Layout.Prompt)
            }
        }
    }
}
