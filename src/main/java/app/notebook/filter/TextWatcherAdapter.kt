/*
 * A single TextWatcher shared by many inputs, where kind selects the behaviour and the cast of
 * target. Most kinds only react after or during a change: they refresh search results, enable
 * buttons or update counters. The default kind runs a three-step cycle on an LPEditText.
 * beforeTextChanged records the replaced range and the style spans overlapping it, onTextChanged
 * records where the new text ends, and afterTextChanged reapplies those spans and then clears all
 * recorded state.
 */
package app.notebook.filter

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.view.View
import android.view.inputmethod.BaseInputConnection
import app.notebook.ui.ActionButton
import app.notebook.ui.NotebookCalendarDialog
import app.tag.TagAddNewItem
import app.wrapper.TaggedWrapper
import com.google.android.material.button.MaterialButton
import com.lp.common.uimodule.search.TagSearchListView
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import richeditor.view.HyperTextEditorView
import richeditor.view.RichEditorHost
import text.edit.SelectedOnlySpanSnapshot as SelectedSpanSnapshot

class TextWatcherAdapter(
    val kind: Int,
    val target: Any,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (kind) {
            // Kinds 0 to 12 do nothing before a change.
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> Unit
            else -> {
                val aiTextTool = target as LPEditText
                // The recorded state is reset on every edit, so a range left over from an earlier
                // edit cannot be reused.
                aiTextTool.rangeStart = -1
                aiTextTool.rangeEnd = -1
                aiTextTool.rangeLast = -1
                aiTextTool.spanRecords = emptyList()
                // Nothing is recorded while a rich-text set is in progress, outside an input pass,
                // or when the edit inserts nothing (after <= 0).
                if (aiTextTool.richSetDepth > 0 || aiTextTool.inputDepth <= 0 || after <= 0) {
                    return
                }
                if (s !is Spanned) {
                    return
                }
                aiTextTool.rangeStart = start
                // rangeEnd is the end of the replaced text, measured in the old text.
                aiTextTool.rangeEnd = start + count
                val selectedSpans = ArrayList<SelectedSpanSnapshot>()
                val styles = s.getSpans(start, start + count, CharacterStyle::class.java)
                var index = 0
                while (true) {
                    if (index >= styles.size) {
                        aiTextTool.spanRecords = selectedSpans
                        return
                    }
                    val style = styles[index]
                    // Styles for which copyStyle returns null are skipped and never recorded.
                    if (aiTextTool.copyStyle(style) == null) {
                        index++
                        continue
                    }
                    val spanStart = s.getSpanStart(style)
                    val spanEnd = s.getSpanEnd(style)
                    // For a pure insertion, a span must strictly surround the caret: a span from 2
                    // to 6 is kept for an insert at 4, but not for one at 6. For a replacement it
                    // must overlap the range; with start 3 and count 2, a span from 4 to 8 is kept
                    // because 4<5 and 8>3.
                    val topped = if (start == start + count) {
                        spanStart < start && spanEnd > start
                    } else {
                        spanStart < start + count && spanEnd > start
                    }
                    if (topped) {
                        selectedSpans.add(SelectedSpanSnapshot(style, spanStart, spanEnd))
                    }
                    index++
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> AttributeFilterSelectionView.applyFilter(target as AttributeFilterSelectionView)
            1 -> {
                (target as TimeLineFilterSwitherView).updateSearchButton()
            }
            2 -> {
                (target as ActionButton).setEnabled(!(s == null || s.isBlank()))
                (target as ActionButton).invalidate()
            }
            3, 4, 5, 6, 7 -> Unit
            8 -> error("tag 8: library copy, see TextWatcherAdapterLibraryCopies.kt")
            9, 10 -> Unit
            11 -> {
                (target as DiaryCommentComposerDialogFragment).updateLengthStatus()
            }
            12 -> {
                val message = "onTextChanged: $s start:$start before: $before count: $count"
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", message, "applog")
            }
            else -> {
                val backport = target as LPEditText
                // rangeLast is set only when beforeTextChanged recorded a range. Inserting "ab" at
                // 5 gives rangeStart 5 and rangeLast 7.
                if (backport.rangeStart >= 0) {
                    backport.rangeLast = start + count
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0, 1, 2 -> Unit
            3 -> {
                // While the IME is composing, the filter waits until the text is committed.
                if (s != null && BaseInputConnection.getComposingSpanStart(s) >= 0) {
                    return
                }
                val text = (s?.toString() ?: "").trim()
                (target as NotebookCalendarDialog).searchQuery = text
                (target as NotebookCalendarDialog).clearButton.setVisibility(if (text.isEmpty()) View.GONE else View.VISIBLE)
                (target as NotebookCalendarDialog).updateResults()
                (target as NotebookCalendarDialog).resultList.setSelection(0)
            }
            4 -> {
                val query = s.toString()
                val searchResults = (target as TagSearchListView).filterItems(query)
                val tagListAdapter = (target as TagSearchListView).tagListAdapter
                val items = tagListAdapter.items
                items.clear()
                items.addAll(searchResults)
                tagListAdapter.notifyDataSetChanged()
                // Any non-empty query marks the list as filtered.
                if (s.toString().length > 0) {
                    (target as TagSearchListView).isFiltered = true
                    return
                }
                // With an empty query, the list counts as filtered only if the results contain a
                // TagAddNewItem.
                if (searchResults.isEmpty()) {
                    (target as TagSearchListView).isFiltered = false
                    return
                }
                searchResults.iterator().forEach { item ->
                    if (item is TagAddNewItem) {
                        (target as TagSearchListView).isFiltered = true
                        return
                    }
                }
                (target as TagSearchListView).isFiltered = false
            }
            5 -> {
                val length = s?.length ?: 0
                with((target as CustomMoodCreateActivity).binder) {
                    // The counter shows the current length against 30, for example "12/30".
                    textE.setText("$length/30")
                }
            }
            6 -> {
                (target as NotebookQuickAddActivity).refreshSearch()
            }
            7 -> {
                (target as HyperTextEditorView).onParseFinished()
            }
            9 -> error("tag 9: library copy, see TextWatcherAdapterLibraryCopies.kt")
            8 -> Unit
            10 -> {
                // Blank or null text disables the button and dims it to alpha 0.4.
                val enabled = s != null && !s.isBlank()
                (target as MaterialButton).setEnabled(enabled)
                (target as MaterialButton).setAlpha(if (enabled) 1.0f else 0.4f)
            }
            11 -> Unit
            12 -> {
                ((target as RichEditorHost).richEditorInnerCallback as TaggedWrapper?)
                    ?.let { richInnerCallback ->
                        val editor = richInnerCallback.target as HyperTextEditorView
                        editor.onParseFinished()
                        editor.scheduleScrollCursorAboveInputBar()
                    }
            }
            else -> {
                val editText = target as LPEditText
                // The finally block clears the recorded range even if reapplySpans throws, so the
                // next edit starts with no state.
                try {
                    // Spans are reapplied only when a range was recorded and the new text ends at
                    // or after its start.
                    if (s != null &&
                        editText.rangeStart >= 0 &&
                        editText.rangeLast >= editText.rangeStart
                    ) {
                        editText.reapplySpans(s)
                    }
                } finally {
                    editText.rangeStart = -1
                    editText.rangeEnd = -1
                    editText.rangeLast = -1
                    editText.spanRecords = emptyList()
                }
            }
        }
    }
}
