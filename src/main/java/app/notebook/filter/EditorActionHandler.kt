/*
 * Handles the soft keyboard's editor actions for several screens. mode picks which case runs and
 * what type target is cast to; a wrong pairing of mode and target fails with a ClassCastException.
 * Most cases act only on a matching action, then hide the keyboard, clear focus and return true to
 * consume the event. Mode 2 reacts to any action at all.
 */
package app.notebook.filter

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.notebook.ui.NotebookCalendarDialog
import app.onboarding.TextInputFragment
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class EditorActionHandler(
    val editText: EditText,
    val target: Any,
    val mode: Int,
) : TextView.OnEditorActionListener {
    /**
     * The secondary constructor reorders its arguments, so the passed listener becomes target.
     */
    constructor(listener: View.OnCreateContextMenuListener, editText: EditText, mode: Int) : this(editText, listener, mode)

    /**
     * Returning true tells the framework the action was consumed. Returning false lets the default
     * behaviour, such as inserting a newline or moving focus, run.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val editText = editText
        val handled: Boolean
        val result: Boolean
        when (mode) {
            0 -> {
                // actionId 6 is EditorInfo.IME_ACTION_DONE. The safe cast means a service that is
                // not an InputMethodManager simply skips the hide, with no crash.
                result = if (actionId == 6) {
                    editText.clearFocus()
                    (target as Context).getSystemService(Context.INPUT_METHOD_SERVICE).let {
                        (it as? InputMethodManager)?.hideSoftInputFromWindow(editText.windowToken, 0)
                    }
                    true
                } else false
            }
            1 -> {
                handled = true
                // A hardware Enter counts only on ACTION_DOWN (action 0), so one key press fires
                // once rather than twice.
                val keyMatch = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == 0
                result = if (actionId == 6 || keyMatch) {
                    // A composing span start of zero or more means the IME is still composing
                    // text. Returning false lets the IME commit it first, so no half-typed keyword
                    // is added.
                    if (BaseInputConnection.getComposingSpanStart(editText.text) >= 0) {
                        false
                    } else {
                        (target as TimeLineFilterSwitherView).addKeywordFromInput(handled)
                        true
                    }
                } else false
            }
            // actionId and event are not checked here, so any editor action submits the trimmed
            // query and refreshes the results.
            2 -> {
                val dialog = target as NotebookCalendarDialog
                dialog.searchQuery = editText.text.toString().trim()
                dialog.updateResults()
                dialog.onQuerySubmitted()
                result = true
            }
            3 -> {
                result = if (actionId == 6) {
                    val text = editText.text.toString()
                    val fragment = target as TextInputFragment
                    fragment.saveInput(text)
                    fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE).apply {
                        (this as InputMethodManager).hideSoftInputFromWindow(editText.windowToken, 0)
                    }
                    editText.clearFocus()
                    true
                } else false
            }
            else -> {
                val activity = target as NotebookQuickAddActivity
                // actionId 3 is IME_ACTION_SEARCH. Unlike mode 1, a hardware Enter is matched on
                // ACTION_UP (action 1).
                result = if (actionId == 3 || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == 1)) {
                    activity.submitInput()
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE).apply {
                        (this as InputMethodManager).hideSoftInputFromWindow(editText.windowToken, 0)
                    }
                    editText.clearFocus()
                    true
                } else false
            }
        }
        return result
    }
}
