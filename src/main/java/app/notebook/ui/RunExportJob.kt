/*
 * Runs a queued PdfExportTask's continuation in the calling coroutine, moving its status to
 * RUNNING and then READY, CANCELLED or FAILED, and notifying listeners at each change. Progress
 * and text updates from the continuation flow through the ImportScope callbacks.
 */
package app.notebook.ui

import android.os.SystemClock
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job

suspend fun PdfExportTask.runExportJob(scope: CoroutineScope) {
    // Only a queued task starts, so a second call does nothing.
    if (status != PdfExportTask.Status.QUEUED) return
    status = PdfExportTask.Status.RUNNING
    job = coroutineContext.job
    notifyListeners()
    val block = continuation
    if (block == null) {
        status = PdfExportTask.Status.FAILED
        notifyListeners()
        return
    }
    try {
        var lastProgressNotify = 0L
        val result = block(ImportScope(scope, { completed, total ->
            val value = if (total <= 0) 1.0 else completed.toDouble() / total
            progress = value
            val now = SystemClock.uptimeMillis()
            if (now - lastProgressNotify >= 300 || value >= 1.0) {
                lastProgressNotify = now
                notifyListeners()
            }
        }, {
            textMessage = it
            notifyListeners()
        }))
        try {
            // A cancellation that arrives after the block returns still discards the result,
            // deleting its file when withCover is set.
            scope.ensureActive()
        } catch (ce: CancellationException) {
            if (withCover) result.file.delete()
            throw ce
        }
        output = result
        progress = 1.0
        status = PdfExportTask.Status.READY
    } catch (e: CancellationException) {
        // A cancellation is reported as FAILED if the failed flag is already set.
        status = if (failed) PdfExportTask.Status.FAILED else PdfExportTask.Status.CANCELLED
    } catch (e: Exception) {
        status = PdfExportTask.Status.FAILED
    } finally {
        // Runs on every exit path, releasing the job, continuation and preview.
        job = null
        continuation = null
        preview = null
        notifyListeners()
    }
}
