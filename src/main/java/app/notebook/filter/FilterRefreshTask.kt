/*
 * Reloads the notebooks and each active diary's notebook membership into the owning
 * NotebookFilterView. It then drops selected ids that no longer exist and shows the list. Any
 * failure other than cancellation turns the empty view into a tap-to-retry message.
 */
package app.notebook.filter

import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.dialog2.SwitchComparator
import app.notebook.NotebookPreloadTask
import com.lp.diary.time.lock.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilterRefreshTask(
    private val owner: NotebookFilterView,
) {

    suspend fun refresh() {
        try {
            val synchronized = NotebookPreloadTask().invoke()
            val notebooks = synchronized.sortedWith(SwitchComparator(1))
            val diaryId = withContext(Dispatchers.IO) {
                ActiveDiaryLoader().load()
            }
            owner.items = notebooks
            // Duplicate uuids are collapsed first, then each noteBookIds string becomes a set of
            // ids, for example "a_b__c" gives {a, b, c}.
            owner.displayItems = diaryId.distinctBy { it.uuid }.map { id ->
                id.noteBookIds!!.split('_')
                    .filter { it.isNotEmpty() }
                    .toSet()
            }
            // The unfiled id is always kept valid so that selecting the unfiled option survives a
            // refresh.
            val validIds = owner.items.map { it.id }.toSet() + "notebook-filter-unfiled"
            // retainAll returns true only when it removed something, and only then is a full
            // rebuild needed.
            val selectionChanged = owner.selectedIds.retainAll(validIds)
            owner.emptyView.isGone = true
            owner.filterList.isVisible = true
            if (selectionChanged) {
                owner.rebuildFilters()
            } else {
                owner.adapter.notifyDataSetChanged()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            owner.emptyView.setText(R.string.notebook_all_diary_error)
            owner.emptyView.setOnClickListener { owner.refresh() }
        }
    }
}
