/*
 * Dispatches the quick-add screen's button and menu actions on kind, and each instance reads and
 * changes the state of one NotebookQuickAddActivity. Kinds 2 and 3 return intent extras, and every
 * other kind acts on the activity and returns Unit. Changes to selection, filters and tabs are
 * shown either by rebinding the adapter and calling updateUi, or through the activity's own
 * helpers.
 */
package app.notebook

import android.content.Intent
import app.dialog.DismissHandler
import app.notebook.ui.NotebookDialogClickListener
import app.notebook.ui.NotebookDialog
import app.notebook.ui.PaperRenderer
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import app.notebook.ui.NotebookDialog.Placement

class NotebookQuickAddAction(
    private val activity: NotebookQuickAddActivity,
    private val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        val b = activity
        when (kind) {
            0 -> {
                // Toggles all visible entries at once. On the included tab, if every visible uuid
                // is selected they are all deselected, otherwise they are all selected. On the
                // other tab, if any visible uuid is excluded they are all un-excluded. Example:
                // three visible entries with one excluded become three un-excluded.
                val uuids = b.entries.map { it.uuid }.toSet()
                if (b.isShowingIncluded()) {
                    if (b.selectedIds.containsAll(uuids)) b.selectedIds.removeAll(uuids)
                    else b.selectedIds.addAll(uuids)
                } else if (uuids.any { b.excluded.contains(it) }) b.excluded.removeAll(uuids)
                else b.excluded.addAll(uuids)
                // The whole list is rebound because any number of rows may have changed.
                b.adapter.notifyDataSetChanged()
                b.updateUi()
            }
            1 -> {
                // Ignored while a change or a search is running. Otherwise the first matching
                // branch runs: retry a failed load, open the editor for this notebook when it has
                // no entries, switch tabs when the current tab is empty, or else clear every
                // filter and the search text.
                if (!b.processing && !b.searching) {
                    if (b.loadFailed) b.refreshSearch()
                    else if (b.totalCount == 0) b.startActivity(Intent(b, DiaryEditorActivity::class.java).putExtra("notebook_uuid", b.notebookId))
                    else if (b.isShowingIncluded() && b.includedCount == 0 || !b.isShowingIncluded() && b.available.isEmpty()) b.switchTab(!b.isShowingIncluded(), true)
                    else {
                        for (selection in b.selections.values) {
                            selection.clear()
                        }
                        b.endDate = null
                        b.startDate = null
                        b.favorites = false
                        b.fullMatch = false
                        b.search.setText("")
                        b.resetRemoving()
                    }
                }
            }
            // A missing extra yields an empty string, never null.
            2 -> return b.intent.getStringExtra("quick_add_notebook_id") ?: ""
            3 -> return b.intent.getStringExtra("quick_add_notebook_name") ?: ""
            4 -> b.finish()
            5 -> {
                // Reapplies the last change recorded in undoIds and undoIncludes, and is skipped
                // during a search or when there is nothing to undo.
                if (!b.searching && b.undoIds.isNotEmpty()) b.addEntries(b.undoIds, b.undoIncludes, true)
            }
            6 -> {
                if (!b.processing && !b.searching) {
                    val ids = b.getSelectedIds()
                    if (ids.isNotEmpty()) {
                        // Adding from the other tab happens at once. Removing from the included
                        // tab first shows a confirmation dialog, and QuickAddConfirmAction receives the
                        // selected ids for its confirm action.
                        if (!b.isShowingIncluded()) b.addEntries(ids, true, false)
                        else {
                            val title = b.text("confirm_remove_title", b.notebookName.value, ids.size)
                            val closeText = b.text("close")
                            var isDark: Boolean
                            // Any failure reading the theme falls back to a light dialog, and a
                            // current theme that is not ThemeColors uses the default theme.
                            try {
                                val theme = ThemeTransitionManager.instance.currentTheme() as? ThemeColors
                                isDark = (theme ?: ThemeManager.defaultTheme()).isDarkMode
                            } catch (e: Exception) {
                                e.printStackTrace()
                                isDark = false
                            }
                            NotebookDialog(
                                b,
                                title,
                                closeText,
                                dark = isDark,
                                placement = Placement.CENTER,
                                icon = "book"
                            ).apply {
                                messageContainer.addView(
                                    createTextView(
                                        b.text("confirm_remove_desc"),
                                        palette.textPrimary,
                                        14f
                                    )
                                )
                                NotebookDialog.addAction(
                                    this,
                                    b.text("confirm_remove_action"),
                                    b.text("cancel"),
                                    NotebookDialogClickListener(this, 2),
                                    QuickAddConfirmAction(this, b, ids, 0)
                                )
                            }.show()
                        }
                    }
                }
            }
            7 -> {
                val title = PaperRenderer.getLocalizedString(b, "moreActions")
                val closeText = b.text("close")
                // Same theme lookup as the remove dialog, defaulting to light on error.
                var isDark = false
                try {
                    val theme = ThemeTransitionManager.instance.currentTheme() as? ThemeColors
                    isDark = (theme ?: ThemeManager.defaultTheme()).isDarkMode
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                NotebookDialog(
                    b,
                    title,
                    closeText,
                    dark = isDark,
                    placement = Placement.MENU
                ).also { dialog ->
                    b.onRefresh = NotebookActionReference(dialog, b)
                    dialog.setOnDismissListener(DismissHandler(5, b))
                    NotebookQuickAddActivity.attachMenu(dialog, b)
                    dialog.show()
                }
            }
            // Kind 8 calls switchTab with true and every unmatched kind calls it with false, both
            // without the flag that the empty-tab case passes.
            8 -> b.switchTab(true, false)
            else -> b.switchTab(false, false)
        }
        return Unit
    }
}
