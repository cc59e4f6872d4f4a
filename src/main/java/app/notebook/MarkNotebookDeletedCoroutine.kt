/*
 * Runs a DispatchTask with code 23 for one notebook id inside a database transaction, then
 * schedules a sync.
 */
package app.notebook

import app.diary.importer.CommonUtils
import app.task.DispatchTask

class MarkNotebookDeletedCoroutine(
    private val notebookId: String,
) {
    suspend fun run() {
        val instance = CommonUtils.getSharedInstance()
        instance.database.runInTransaction(DispatchTask(instance, 23, notebookId))
        NotebookUtils.scheduleSync()
    }
}
