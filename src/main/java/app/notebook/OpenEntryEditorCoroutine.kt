/*
 * Loads the active diary id for a notebook entry on IO, then opens the diary editor with it.
 * Exceptions other than cancellation show a warning dialog.
 */
package app.notebook

import app.diary.adapter.DiaryMultiAdapter
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.NotebookEntry
import java.util.concurrent.CancellationException

class OpenEntryEditorCoroutine(
    private val activity: NotebookActivity,
    private val block: NotebookEntry,
) {
    suspend fun run() {
        try {
            val diaryId = withContext(Dispatchers.IO) { ActiveDiaryIdLoader(block).load() }
            if (diaryId != null) {

                DiaryMultiAdapter.openDiaryEditor(activity, diaryId)
            } else {
                // On a null id the reader is reloaded, and nothing happens if screen or reader is
                // null.
                activity.screen?.reader?.reload()
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            activity.showWarningDialog()
        }
    }
}
