/*
 * Refreshes the quick-add notebook screen after a short pause. All diaries, filtered diaries and
 * filter options are loaded off the main thread and split by whether each diary already belongs to
 * the activity's notebook. Counts, sorted rows with date headers, empty-state text, the action
 * button and the result label are then written back into the activity, and the adapter is
 * notified. Cancellation is rethrown; any other failure clears the lists and shows a load-failed
 * message.
 */
package app.notebook

import android.view.View
import app.diary.sync.SortComparator
import app.notebook.ui.PaperRenderer.Companion.getLocalizedString
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class NotebookEntriesUpdater(
    private val activity: NotebookQuickAddActivity,
    private val searchText: String,
    private val showAll: Boolean,
    private val diaryMap: Map<String, Set<String>>,
    private val isRefresh: Boolean,
    private val startTime: Long?,
    private val endTime: Long?
) {
    suspend fun run() {
        try {
            // If the job is cancelled during this 180 ms pause, delay throws CancellationException
            // and no activity state is touched.
            delay(180)
            // The loader's result is destructured into three parts on the IO dispatcher.
            val (allDiaries, filteredDiaries, filterOptions) = withContext(Dispatchers.IO) {
                DiaryFilterLoader(
                    activity,
                    searchText,
                    showAll,
                    diaryMap,
                    isRefresh,
                    startTime,
                    endTime
                ).load()
            }
            activity.options = filterOptions
            // A diary is available when its '_'-split ids lack this notebook: with notebookId "b",
            // "a_b" is included and "a_c" is available.
            val available =
                allDiaries.filterNot { it.noteBookIds.split('_').contains(activity.notebookId) }
            activity.available = available
            activity.totalCount = allDiaries.size
            // For example, 10 diaries with 7 available gives 3 included.
            activity.includedCount = activity.totalCount - activity.available.size
            // This is set only while still null, so an existing choice is kept. With includedCount
            // 3 it becomes true, with 0 it becomes false.
            if (activity.showingIncluded == null) {
                activity.showingIncluded = activity.includedCount > 0
            }
            // Keeps only the filtered diaries on the side that matches the current tab.
            val entries = filteredDiaries.filter {
                (it.noteBookIds.split('_')
                    .contains(activity.notebookId) == activity.isShowingIncluded())
            }.sortedWith(SortComparator(0))
            activity.entries = entries
            // Drops selections that are no longer among the shown entries.
            activity.selectedIds.retainAll(activity.entries.map { it.uuid }.toSet())
            // Uses the first locale of the current configuration.
            val timeFormatter = SimpleDateFormat("", activity.resources.configuration.locales[0])
            var label = ""
            // A header row is inserted whenever the formatted date changes
            activity.pendingEntries = buildList {
                activity.entries.forEach { diary ->
                    val value = timeFormatter.format(Date(diary.suitShowTime))
                    // label starts empty, so the dates "A", "A", "B" give header A, diary, diary,
                    // header B, diary.
                    if (label != value) {
                        label = value
                        add(DiaryRow(month = value))
                    }
                    add(DiaryRow(diary = diary))
                }
            }
            activity.searching = false
            activity.adapter.notifyDataSetChanged()
            val hasNoAllDiary = allDiaries.isEmpty()
            // Checks whether the current tab has any diary before filters apply.
            val hasResults = with(activity) {
                if (isShowingIncluded()) includedCount != 0 else available.isNotEmpty()
            }
            activity.empty.visibility =
                if (activity.entries.isEmpty()) View.VISIBLE else View.GONE
            // Cases are tried in order: no diaries at all, filters hiding an otherwise non-empty
            // tab, an empty available tab, and finally an empty included tab.
            activity.empty.text = when {
                hasNoAllDiary -> activity.text("no_diaries")
                hasResults -> activity.text("no_results") + "\n\n" + activity.text("no_results_desc")
                !activity.isShowingIncluded() -> activity.text("all_included")
                else -> activity.text("empty_book") + "\n\n" + activity.text("empty_desc")
            }
            // Mirrors the message: write when there are no diaries, add_existing or view_included
            // when the tab itself is empty, and otherwise clear_filters.
            activity.emptyAction.text =
                if (hasNoAllDiary) {
                    getLocalizedString(activity, "write")
                } else if (!hasResults) {
                    if (activity.isShowingIncluded()) {
                        activity.text("add_existing")
                    } else {
                        activity.text("view_included")
                    }
                } else {
                    activity.text("clear_filters")
                }
            activity.emptyAction.visibility =
                if (activity.entries.isEmpty()) View.VISIBLE else View.GONE
            // The prefix is the filter or tab name, followed by the localized entry count.
            activity.resultLabel.text = (if (activity.hasActiveFilter()) {
                activity.text("filtered_entries")
            } else {
                activity.text(if (activity.isShowingIncluded()) "included" else "available")
            }) + "" + activity.text("entries_count", activity.entries.size)
            activity.updateUi()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            activity.searching = false
            activity.entries = emptyList()
            activity.available = emptyList()
            activity.loadFailed = true
            activity.pendingEntries = emptyList()
            activity.adapter.notifyDataSetChanged()
            activity.empty.visibility = View.VISIBLE
            activity.empty.text = activity.text("load_failed")
            activity.updateUi()
        }
    }
}
