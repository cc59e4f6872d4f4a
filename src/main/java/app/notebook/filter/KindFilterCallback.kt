/*
 * Callback bound to one attribute Kind. Case 0 replaces every filter item of that kind with the
 * given list of RuleItem and refreshes the summary rows. Any other case returns the view's
 * matchesKind result for a single RuleItem.
 */
package app.notebook.filter

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView

class KindFilterCallback(
    val view: TimeLineFilterSwitherView,
    val kind: AttributeFilterSelectionView.Kind,
    val caseId: Int
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (caseId) {
            0 -> {
                val selection = arg as List<RuleItem>
                view.filterItems.removeAll { view.matchesKind(it, kind) }
                view.filterItems.addAll(selection)
                view.updateSummaryRows()
                Unit
            }
            else -> {
                val item = arg as RuleItem
                view.matchesKind(item, kind)
            }
        }
    }
}
