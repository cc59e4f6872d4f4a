/*
 * Two-argument callback for the notebook screen, chosen by kind. Kind 0 maps a key to a display
 * label, and other kinds open an entry's editor in a coroutine.
 */
package app.notebook

import androidx.lifecycle.lifecycleScope
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import kotlinx.coroutines.launch
import notebook.Notebook
import notebook.NotebookEntry

class NotebookLabelResolver(
    private val activity: NotebookActivity,
    private val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> {
                val key = first as String
                val fallback = second as String
                // Only the manageEntries key gets a localized string; every other key returns the
                // fallback unchanged.
                if (key == "manageEntries") {
                    activity.getString(2131953195)
                } else {
                    fallback
                }
            }

            else -> {
                val entry = first as NotebookEntry
                second as Notebook
                // Launched on lifecycleScope, so the editor coroutine is cancelled when the
                // activity is destroyed.
                activity.lifecycleScope.launch { OpenEntryEditorCoroutine(activity, entry).run() }
                Unit
            }
        }
    }
}
