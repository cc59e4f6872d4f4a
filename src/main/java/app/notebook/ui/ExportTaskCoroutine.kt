/*
 * Moves one export task from queued to ready, failed or cancelled, and publishes its state when
 * the run starts and again when it ends.
 */
package app.notebook.ui

import app.callbacks.CallbackDispatcher
import app.notebook.ui.VideoExportTask.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import java.util.concurrent.CancellationException

/** Runs a queued export task once and records its outcome on the task. */
internal suspend fun CoroutineScope.runExport(
    task: VideoExportTask,
) {
    // Any status other than QUEUED makes the call do nothing, so a task runs at most once.
    if (task.status != Status.QUEUED) return
    task.status = Status.RUNNING
    // Stored so the running export can be cancelled through the task.
    task.job = currentCoroutineContext().job
    task.publishState()
    try {
        // A missing listener throws IllegalStateException, which ends in FAILED.
        val listener = checkNotNull(task.listener)
        val outputFile = listener(CallbackDispatcher(16, task))
        try {
            ensureActive()
        } catch (e: CancellationException) {
            // Discard the produced file when the task was cancelled meanwhile.
            outputFile.file.delete()
            throw e
        }
        task.output = outputFile
        task.progress = 1.0
        task.status = Status.READY
    } catch (e: CancellationException) {
        // A cancellation counts as FAILED when the task was already marked failed.
        task.status = if (task.failed) Status.FAILED else Status.CANCELLED
    } catch (e: Exception) {
        task.status = Status.FAILED
    } finally {
        task.job = null
        task.listener = null
        task.publishState()
    }
}
