/*
 * Runs the restore step off the main thread. Back on the caller's context, it reloads the trash
 * list, empties the adapter's selection and shows a success toast.
 */
package feature.trash

import app.toast.ToastHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Moves the selected diaries out of the recycle bin (status 1), then refreshes the list. */
class RestoreSelectedTask(private val uuids: Set<String>, private val activity: RecycleBinActivity) {
    suspend fun invoke() {
        withContext(Dispatchers.IO) {
            ClearLogsTask(uuids.toList()).invoke()
        }
        activity.loadTrash()
        val adapter = activity.adapter
        // The selection is emptied before the redraw and before cloudDispatchFunction runs, so
        // both see an empty set.
        adapter.selectedUuids.clear()
        adapter.notifyDataSetChanged()
        adapter.cloudDispatchFunction?.invoke(adapter.selectedUuids)
        ToastHelper.showSuccess(androidx.work.impl.model.f.k(R.string.toast_operation_success), false)
    }
}
