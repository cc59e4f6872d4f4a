package app.notebook

import app.notebook.ui.NotebookDialog
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

/**
 * The confirm button of a quick add confirmation: kind 0 removes [ids] from the notebook, kind 1
 * adds them. The dialog closes first.
 */
class QuickAddConfirmAction(
    private val dialog: NotebookDialog,
    private val activity: NotebookQuickAddActivity,
    private val ids: List<String>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        activity.addEntries(ids, kind == 1, false)
    }
}
