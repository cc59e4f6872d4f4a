/*
 * Finishes a restore step: hands any stored backup result to the callback, reports -2 progress if
 * BackupRestorer was cancelled though this run was not, then passes the cancel flag to completion.
 */
package app.diary.sync

import app.backup2.LocalBackupCallback
import app.progress2.ProgressListener

class BackupCompletion(
    private val state: RestoreTask,
    private val onResult: LocalBackupCallback,
    private val cancelled: Boolean,
    private val progressReporter: ProgressListener,
    private val completion: (Boolean) -> Unit,
) {
    fun run() {
        val backupResult = state.backupResult
        if (backupResult != null) {
            onResult.invoke(backupResult)
        }
        if (!cancelled && BackupRestorer.cancelled) {
            progressReporter.onProgress(-2f)
        }
        completion(cancelled)
    }
}
