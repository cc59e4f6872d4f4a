/*
 * One-argument callback for the quick-add screen, dispatched on kind against one
 * NotebookQuickAddActivity and always returning Unit. Kinds 0 and 1 rerun the search and ignore
 * the argument.
 */
package app.notebook

import app.notebook.ui.PaperRenderer
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class NotebookQuickAddCallback(
    private val activity: NotebookQuickAddActivity,
    private val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val b = activity
        when (kind) {
            0 -> b.refreshSearch()
            1 -> b.refreshSearch()
            2 -> {
                // The argument must be a Boolean here, and anything else throws. Only a real
                // change updates favorites and resets the removal state.
                val favorites = p1 as Boolean
                if (b.favorites != favorites) {
                    b.favorites = favorites
                    b.resetRemoving()
                }
            }
            else -> {
                // Any other kind shows the notebook's name in an info dialog, which is light if
                // reading the theme fails.
                val title = b.text("current_notebook")
                val name = b.notebookName.value
                val closeText = b.text("close")
                var isDark = false
                try {
                    val theme = ThemeTransitionManager.instance.currentTheme() as? ThemeColors
                    isDark = (theme ?: ThemeManager.defaultTheme()).isDarkMode
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                PaperRenderer.showInfoDialog(b, title, name, closeText, isDark, "book")
            }
        }
        return Unit
    }
}
