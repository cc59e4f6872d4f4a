package app.notebook.ui

import android.os.SystemClock
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job

/**
 * Runs only from QUEUED and ends in READY, FAILED or CANCELLED. The finally block always clears
 * job, continuation and preview and notifies once more.
 */
suspend fun ExportTask2.runExportJob(scope: CoroutineScope) {
    if (status != ExportTask2.Status.QUEUED) return
    status = ExportTask2.Status.RUNNING
    job = coroutineContext.job
    notifyListeners()
    val block = continuation
    if (block == null) {
        status = ExportTask2.Status.FAILED
        notifyListeners()
        return
    }
    try {
        var lastProgressNotify = 0L
        val result = block(ImportScope(scope, { completed, total ->
            val value = if (total <= 0) 1.0 else completed.toDouble() / total
            progress = value
            val now = SystemClock.uptimeMillis()
            // Notifies at most once per 300 ms, but always on completion.
            if (now - lastProgressNotify >= 300 || value >= 1.0) {
                lastProgressNotify = now
                notifyListeners()
            }
        }, {
            textMessage = it
            notifyListeners()
        }))
        try {
            // A result that arrives after cancellation is dropped. When withCover is set, its file
            // is deleted first.
            scope.ensureActive()
        } catch (ce: CancellationException) {
            if (withCover) result.file.delete()
            throw ce
        }
        output = result
        progress = 1.0
        status = ExportTask2.Status.READY
    } catch (e: CancellationException) {
        // Cancellation is reported as FAILED when failed is set, otherwise as CANCELLED.
        status = if (failed) ExportTask2.Status.FAILED else ExportTask2.Status.CANCELLED
    } catch (e: Exception) {
        status = ExportTask2.Status.FAILED
    } finally {
        job = null
        continuation = null
        preview = null
        notifyListeners()
    }
}
