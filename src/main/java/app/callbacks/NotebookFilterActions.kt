package app.callbacks

import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import app.notebook.ui.NotebookDialog
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

// Actions of the quick-add filter sheet built by BoundActionDispatcher case 22.

/** "clear" button of a filter sheet: empties the pending choice and redraws the options and count. */
class FilterApplyAction(
    val sheet: NotebookDialog,
    val counter: TextView,
    val activity: NotebookQuickAddActivity,
    val optionViews: Map<String, View>,
    val selected: MutableSet<String>,
    val withGrid: Boolean
) : () -> Unit {
    override fun invoke() {
        selected.clear()
        NotebookQuickAddActivity.updateCount(sheet, counter, activity, optionViews, selected, withGrid)
    }
}

/** Filter-sheet actions over one [field]; kind 6 is "done": stores the choice, closes, searches again. */
class FilterActionDispatcher(
    val sheet: NotebookDialog,
    val activity: NotebookQuickAddActivity,
    val field: String,
    val selected: Set<String>,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            6 -> {
                val current = activity.selections.getValue(field)
                val changed = current != selected
                current.clear()
                current.addAll(selected)
                sheet.dismiss()
                if (changed) activity.resetRemoving() else activity.updateUi()
            }
            else -> throw IllegalStateException("FilterActionDispatcher: unknown kind $kind")
        }
    }
}

/** Results of the quick-add date-range dialog; kind 9 takes (start, end) and applies them. */
class ValueActionDispatcher(val kind: Int, val target: Any?) : (Long?, Long?) -> Unit {
    override fun invoke(start: Long?, end: Long?) {
        when (kind) {
            9 -> {
                val activity = target as NotebookQuickAddActivity
                // The dialog was opened with endDate - 1, so the end it hands back is turned back the same way.
                val newEnd = end?.let { it + 1L }
                if (activity.startDate != start || activity.endDate != newEnd) {
                    activity.startDate = start
                    activity.endDate = newEnd
                    activity.resetRemoving()
                }
            }
            else -> throw IllegalStateException("ValueActionDispatcher: unknown kind $kind")
        }
    }
}

/** Caps the height of a filter sheet's option grid so that the sheet stays within the screen. */
class FilterGridResizer(
    val sheet: NotebookDialog,
    val gridWidth: Int,
    val scroll: ScrollView,
    val activity: NotebookQuickAddActivity
) : () -> Unit {
    override fun invoke() {
        val child = scroll.getChildAt(0) ?: return
        child.measure(
            View.MeasureSpec.makeMeasureSpec(gridWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val limit = (sheet.context.resources.displayMetrics.heightPixels * 0.5f).toInt() - sheet.dp(24)
        val params = scroll.layoutParams ?: return
        params.height = if (limit > 0 && child.measuredHeight > limit) limit else -2
        scroll.layoutParams = params
    }
}
