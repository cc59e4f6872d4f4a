/*
 * Runs a DiaryNotebookTask for the activity's notebook and the given entry ids inside the shared
 * repository database's runInTransaction, and returns the task's list of strings.
 */
package app.notebook

import app.diary.importer.CommonUtils
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class EntriesTransactionTask(
    private val hardDelete: Boolean,
    private val activity: NotebookQuickAddActivity,
    private val entryIds: List<String>,
) {

    suspend fun run(): List<String> {
        val repository = CommonUtils.getSharedInstance()
        val notebookId = activity.notebookId
        // hardDelete only decides the last argument passed to DiaryNotebookTask.
        return if (hardDelete) {
            repository.database.runInTransaction(DiaryNotebookTask(repository, notebookId, entryIds, true))
        } else {
            repository.database.runInTransaction(DiaryNotebookTask(repository, notebookId, entryIds, false))
        }
    }
}
