/*
 * Closes a quick-add dialog, then by kind either clears all filters or asks the user to confirm
 * adding every listed diary. Kind 0 resets selections, dates, favorites, full match and search
 * text, but only when a filter or full match is on. Other kinds open a second centered dialog that
 * shows the entry count, and its primary button passes the captured uuids to
 * QuickAddConfirmAction.
 */
package app.notebook

import app.notebook.ui.NotebookDialog
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import app.notebook.ui.NotebookDialog.Placement

class QuickAddDismissAction(
    private val dialog: NotebookDialog,
    private val activity: NotebookQuickAddActivity,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                dialog.dismiss()
                // When no filter and no full match is set, no state is touched.
                if (activity.hasActiveFilter() || activity.fullMatch) {
                    activity.selections.values.forEach { it.clear() }
                    activity.startDate = null
                    activity.endDate = null
                    activity.favorites = false
                    activity.fullMatch = false
                    activity.search.setText("")
                    // resetRemoving runs after every field is cleared, so it sees the fully reset
                    // filter state.
                    activity.resetRemoving()
                }
            }

            else -> {
                dialog.dismiss()
                // Nothing opens while work or a search is running, so the count shown is never
                // zero.
                if (!activity.processing && !activity.searching && activity.entries.isNotEmpty()) {
                    // map builds a new list, so later changes to entries do not alter what the
                    // confirm button acts on.
                    val uuids = activity.entries.map { it.uuid }
                    val title = activity.text("confirm_all_title")
                    val close = activity.text("close")
                    // Any failure while reading the theme falls back to light mode.
                    val darkMode = try {
                        (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                            ?: ThemeManager.getCurrentTheme()).isDarkMode()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                    val confirmDialog = NotebookDialog(
                        activity,
                        title,
                        close,
                        null,
                        darkMode,
                        Placement.CENTER,
                        "add"
                    )
                    confirmDialog.messageContainer.addView(
                        confirmDialog.createTextView(
                            activity.text("confirm_all_desc", uuids.size),
                            confirmDialog.palette.textPrimary,
                            14.0F
                        )
                    )
                    NotebookDialog.addAction(
                        dialog = confirmDialog,
                        primary = activity.text("confirm_all_action"),
                        onPrimary = QuickAddConfirmAction(
                            confirmDialog,
                            activity,
                            uuids,
                            1
                        )
                    )
                    confirmDialog.show()
                }
            }
        }
        return Unit
    }
}
