/*
 * Dispatches the click and selection events of one TimeLineFilterSwitherView, choosing the handler
 * by caseId. The handlers toggle the favourite switch, open the notebook popup or attribute
 * selectors, add keywords, close or reset the panel, and finally build a DiarySearchFilterParam
 * from the view's filterItems. Case 1 creates a case 7 instance, so that the popup's result comes
 * back to change the same view's filter list. Every branch returns Unit, and each ends with a cast
 * or a call on the view.
 */
package app.notebook.filter

import android.content.Context
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.diary.model.TagLab
import app.mood.MoodData
import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import diary.search.DiarySearchFilterParam
import weather.WeatherData

/**
 * caseId is fixed per instance, and any value outside 0 to 10 falls through to the branch that
 * applies the filter.
 */
class FilterCallback(val view: TimeLineFilterSwitherView, val caseId: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (caseId) {
            0 -> {
                // The cast only checks the argument's type; a non-LinearLayout argument throws
                // ClassCastException before anything changes.
                p1 as LinearLayout
                // Flips the switch to the opposite of secondSwitchChecked, which later becomes
                // onlyFavorite; nothing happens if the binding or switch is null.
                view.mViewBinding?.switchV?.isChecked = !view.secondSwitchChecked
                Unit
            }
            1 -> {
                p1 as LinearLayout
                // A popup is not opened while a selector is already shown.
                if (!view.selectorShown) {
                    val context: Context = view.context
                    // The notebooks already present in filterItems are passed to the popup as its
                    // starting list.
                    val notebooks: List<NotebookFilterData> = buildList {
                        view.filterItems.forEach { item ->
                            val data = item.data
                            if (data is NotebookFilterData) {
                                add(data)
                            }
                        }
                    }

                    val selectionCallback = FilterCallback(view, 7)

                    val popView = NotebookFilterView(
                        context,
                        ArrayList(notebooks),
                        { selectionCallback(it) }
                    )
                    val notebookLayout = view.mViewBinding?.layoutW2
                    view.showPopup(popView, 2131952056, notebookLayout)
                }
                Unit
            }
            2 -> {
                p1 as LinearLayout
                // Cases 2 to 5 differ only in the Kind passed: place, tag, mood or weather.
                view.showFilterSelector(AttributeFilterSelectionView.Kind.PLACE)
                Unit
            }
            3 -> {
                p1 as LinearLayout
                view.showFilterSelector(AttributeFilterSelectionView.Kind.TAG)
                Unit
            }
            4 -> {
                p1 as LinearLayout
                view.showFilterSelector(AttributeFilterSelectionView.Kind.MOOD)
                Unit
            }
            5 -> {
                p1 as LinearLayout
                view.showFilterSelector(AttributeFilterSelectionView.Kind.WEATHER)
                Unit
            }
            6 -> {
                p1 as ImageButton
                view.addKeywordFromInput(true)
                Unit
            }
            7 -> {
                val selection = p1 as List<NotebookFilterData>
                val items = view.filterItems
                // Type 6 marks notebook rules. All old ones are removed before the new selection
                // is added, so an empty selection clears the notebook filter and re-selecting
                // creates no duplicates. For example, two old notebook rules and a selection of
                // one leave one notebook rule.
                items.removeAll { rule -> rule.type == 6 }
                items.addAll(selection.map { nb ->
                    val notebookId = nb.notebookId
                    val notebookName = nb.notebookName
                    // The NotebookFilterData is kept as data, so the apply branch's `is
                    // NotebookFilterData` test collects it into notebookFilters.
                    RuleItem(notebookName, notebookId, 6, nb)
                })
                view.updateSummaryRows()
                Unit
            }
            8 -> {
                p1 as ImageButton
                view.closeCallback?.invoke()
                Unit
            }
            9 -> {
                p1 as ImageButton
                view.closeSelector()
                Unit
            }
            10 -> {
                p1 as TextView
                view.mViewBinding?.inputEdit?.setText("")
                // The search parameter is reset to defaults except fullMatch, which keeps the
                // first switch's state.
                view.searchParam = DiarySearchFilterParam(fullMatch = view.firstSwitchChecked)
                Unit
            }
            else -> {
                p1 as ImageButton
                val binding = view.mViewBinding
                // Nothing is applied while menuButton is disabled; LoadNotebooksCoroutine enables
                // it again when it finishes, as long as its scope is still active.
                if (binding != null && binding.menuButton.isEnabled) {
                    // Pending input is added as a keyword first, so it appears in keywordsFilters
                    // below.
                    view.addKeywordFromInput(false)
                    view.hideKeyboard()
                    // filterItems is split by the runtime type of each item's data, and one item
                    // can land in only one list. An item whose data matches none of the six types
                    // is left out of the parameter.
                    view.filterSwitcherCallBack?.onSelected(
                        DiarySearchFilterParam(
                            tagFilters = buildList {
                                view.filterItems.forEach {
                                    if (it.data is TagLab) {
                                        add(it)
                                    }
                                }
                            },
                            weatherFilters = buildList {
                                view.filterItems.forEach {
                                    if (it.data is WeatherData) {
                                        add(it)
                                    }
                                }
                            },
                            moodFilters = buildList {
                                view.filterItems.forEach {
                                    if (it.data is MoodData) {
                                        add(it)
                                    }
                                }
                            },
                            keywordsFilters = buildList {
                                view.filterItems.forEach {
                                    if (it.data is KeywordData) {
                                        add(it)
                                    }
                                }
                            },
                            fullMatch = view.firstSwitchChecked,
                            onlyFavorite = view.secondSwitchChecked,
                            notebookFilters = buildList {
                                view.filterItems.forEach {
                                    if (it.data is NotebookFilterData) {
                                        add(it)
                                    }
                                }
                            },
                            placeFilters = buildList {
                                view.filterItems.forEach {
                                    if (it.data is PlaceFilterData) {
                                        add(it)
                                    }
                                }
                            }
                        )
                    )
                }
                Unit
            }
        }
    }
}
