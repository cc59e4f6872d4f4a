/*
 * Handles an action on a notebook, picked by kind: open the diary editor for that notebook, show a
 * centered confirmation dialog, open quick add, or hand the notebook back to the caller as the
 * activity result. The argument must be a Notebook, or the cast throws. Every kind returns Unit.
 */
package app.notebook

import android.content.Intent
import app.notebook.ui.ActionDispatcher
import app.notebook.ui.NotebookDialog
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import app.notebook.ui.NotebookDialog.Placement
import notebook.Notebook

class NotebookItemActions(
    private val activity: NotebookActivity,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(book: Any?): Any? {
        val notebook = book as Notebook
        when (kind) {
            0 -> {
                // The notebook id travels in the notebook_uuid extra of the editor intent.
                activity.startActivity(Intent(
                    activity,
                    DiaryEditorActivity::class.java
                ).putExtra("notebook_uuid", notebook.id))
            }

            1 -> {
                val to = activity.getString(2131953226)
                val cancel = activity.getString(2131953217)
                // Uses the transition manager's theme when it is a ThemeColors and falls back to
                // ThemeManager otherwise. Any exception while reading the theme gives light
                // styling (false).
                val transition = try {
                    (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                        ?: ThemeManager.getCurrentTheme()).isDarkMode()
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
                val dialog = NotebookDialog(
                    activity,
                    to,
                    cancel,
                    null,
                    transition,
                    Placement.CENTER,
                    "book"
                )
                dialog.messageContainer.addView(
                    dialog.createTextView(
                        activity.getString(2131953227, notebook.name),
                        dialog.palette.textSecondary,
                        14.0F
                    )
                )
                // The primary button runs ActionDispatcher kind 3 with the dialog, the activity
                // and the notebook.
                NotebookDialog.addAction(
                    dialog,
                    activity.getString(2131953201),
                    onPrimary = {
                        ActionDispatcher(
                            3,
                            dialog,
                            activity,
                            notebook
                        ).invoke()
                    },
                )
                dialog.show()
            }

            2 -> {
                activity.openQuickAdd(notebook, false)
            }

            else -> {
                // -1 equals Activity.RESULT_OK. The caller gets the id in created_notebook_id, and
                // the screen closes.
                activity.setResult(-1, Intent().putExtra("created_notebook_id", notebook.id))
                activity.finish()
            }
        }
        return Unit
    }
}
