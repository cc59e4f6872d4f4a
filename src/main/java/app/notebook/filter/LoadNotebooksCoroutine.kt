/*
 * Removes notebook filter rules whose notebooks no longer exist, then re-enables the view's menu
 * button. load fetches the notebook list and subtracts its ids from selectedIds to find stale ids.
 * It then removes NotebookFilterData items carrying those ids from filterItems.
 */
package app.notebook.filter

import android.util.Log
import app.notebook.DiaryRecordFetcher
import app.notebook.ListSyncLambda as NotebookCleanupTask
import app.notebook.NotebookDiaryLoader
import app.notebook.NotebookPreloadTask
import app.notebook.NotebookIdsUpdateLambda as NotebookSyncTask
import app.notebook.SyncRecordUploader
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class LoadNotebooksCoroutine(val selectedIds: Set<String>, val view: TimeLineFilterSwitherView) {
    suspend fun load(scope: CoroutineScope) {
        try {
            val ids = selectedIds
            val loadNotebooks = NotebookPreloadTask()
            NotebookDiaryLoader()
            DiaryRecordFetcher()
            SyncRecordUploader()
            NotebookSyncTask()
            NotebookCleanupTask()
            val notebooks = loadNotebooks()
            // For example, selected {a, b, c} and loaded ids {a, c} give staleIds {b}.
            val staleIds = ids.minus((notebooks.map { it.id }).toSet())

            // removeAll returns true only when something was removed, so the rows are refreshed
            // only on a change.
            if (view.filterItems.removeAll { item ->
                    val data = item.data
                    data is NotebookFilterData && data.notebookId in staleIds
                }
            ) {
                view.updateSummaryRows()
            }
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so it propagates instead of being logged as a failure.
            throw exception
        } catch (exception: Exception) {
            // Any other failure is logged, and the filters stay as they were.
            Log.e(
                "TimeLineFilter",
                Thread.currentThread().name +
                    ":Unable to load notebooks for filtering localizedMessage:" +
                    exception.localizedMessage,
            )
        } finally {
            // If the scope was cancelled, the button stays disabled.
            if (scope.isActive) {
                view.mViewBinding?.menuButton?.isEnabled = true
            }
        }
    }
}
