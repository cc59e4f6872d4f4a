/*
 * Runs one of two deferred actions on a calendar dialog: action 0 shows the soft keyboard for the
 * dialog's focus view, and any other action dismisses the dialog only if a dismissal was
 * requested.
 */
package app.notebook.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager

class InputMethodRunnable(
    private val owner: NotebookCalendarDialog,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val inputMethodManager =
                    owner.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                inputMethodManager.showSoftInput(owner.focusView, InputMethodManager.SHOW_IMPLICIT)
            }

            else -> {
                if (owner.dismissRequested) {
                    owner.dismiss()
                }
            }
        }
    }
}
