/*
 * Runs an EntriesTransactionTask that adds or removes the given items, then updates the quick-add
 * activity's state and feedback. The task runs on IO under NonCancellable, so once it starts it
 * completes even if the caller is cancelled; a CancellationException that is raised anyway is
 * rethrown. On any other failure the activity stops processing and shows an error dialog whose
 * title depends on undo and adding. On success the changed ids are added to pendingSyncIds,
 * removed from the selection and recorded for undo.
 */
package app.notebook

import android.view.View
import app.notebook.ui.PaperRenderer
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class NotebookUndoSaveCoroutine(
    private val activity: NotebookQuickAddActivity,
    private val undo: Boolean,
    private val adding: Boolean,
    private val items: List<String>,
) {
    suspend fun run() {
        val changedIds = try {
            withContext(NonCancellable + Dispatchers.IO) {
                EntriesTransactionTask(adding, activity, items).run()
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            activity.processing = false
            activity.feedback.visibility = if (activity.undoIds.isEmpty()) View.GONE else View.VISIBLE
            activity.updateUi()
            // A finish requested while saving takes priority over the error dialog.
            if (activity.finishRequested) {
                activity.finish()
                return
            }
            val message = when {
                undo -> activity.text("undo_failed")
                adding -> activity.text("save_failed")
                else -> activity.text("remove_failed")
            }
            PaperRenderer.showMessageDialog(
                activity = activity,
                title = message,
                message = "",
                buttonText = activity.text("close"),
                isDark = try {
                    val theme = ThemeTransitionManager.getInstance().currentTheme as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()
                    theme.isDarkMode
                } catch (error: Exception) {
                    error.printStackTrace()
                    false
                },
                icon = "warning",
            )
            return
        }
        // Ids go to pendingSyncIds before the finish check, so they are recorded even when the
        // activity closes right away.
        activity.pendingSyncIds.addAll(changedIds)
        activity.processing = false
        if (activity.finishRequested) {
            activity.finish()
            return
        }
        activity.selectedIds.removeAll(changedIds.toSet())
        activity.excluded.addAll(changedIds)
        // An undo empties undoIds. Any other action with changes replaces them and sets
        // undoIncludes to true after a removal and false after an add.
        if (undo) {
            activity.undoIds = emptyList()
        } else if (changedIds.isNotEmpty()) {
            activity.undoIds = changedIds
            activity.undoIncludes = !adding
        }
        val text = when {
            undo -> activity.text("undone")
            adding -> activity.text("added_count", changedIds.size)
            else -> activity.text("removed_count", changedIds.size)
        }
        activity.showFeedback(text)
        activity.refreshSearch()
    }
}
