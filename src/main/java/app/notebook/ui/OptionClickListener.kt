/*
 * Applies one cover option to the editor on click, then runs its pending actions.
 */
package app.notebook.ui

import android.view.View

class OptionClickListener(private val action: Int, private val target: NotebookEditorView, private val value: String?) : View.OnClickListener {
    override fun onClick(view: View) {
        // Actions 0 and 1 require a non-null value and throw otherwise; any other action treats a
        // null value as keeping the current ink.
        when (action) {
            0 -> {
                target.coverOptions = target.coverOptions.copy(colorway = value!!)
                target.runPendingActions()
            }
            1 -> {
                // Only the coin colour option marks the stitch as selected.
                target.stitchSelected = true
                target.coverOptions = target.coverOptions.copy(coinColor = value!!)
                target.runPendingActions()
            }
            else -> {
                target.coverOptions = target.coverOptions.copy(ink = value ?: target.coverOptions.ink)
                target.runPendingActions()
            }
        }
    }
}
