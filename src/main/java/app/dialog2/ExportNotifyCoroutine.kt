/*
 * Runs the single in-memory PdfExporter as WorkManager foreground work and turns its final state
 * into a worker Result. The worker's input task id and run attempt count are checked first. Then
 * the foreground info is set and an ExportResultObserver is attached to the status LiveData, so
 * progress notifications follow state changes while export runs. The observer is removed in every
 * outcome, and a final notification is posted once the task is no longer active. The work succeeds
 * only if the last status is READY.
 */
package app.dialog2

import android.app.NotificationManager
import androidx.work.ListenableWorker
import app.notification.buildExportForegroundInfo
import app.notification.buildExportNotification
import com.lp.diary.time.lock.feature.export.PDFExportWorker
import java.util.concurrent.CancellationException

/**
 * Runs the in-memory [PdfExporter] whose task id matches the worker's input as foreground work.
 */
internal suspend fun exportNotify(worker: PDFExportWorker): ListenableWorker.Result {
    // With no exporter instance there is nothing to run, so the work fails instead of retrying.
    val task = PdfExporter.instance ?: return ListenableWorker.Result.failure()

    // A work request whose input id differs from the current exporter's id is stale and fails
    // without touching the current task.
    if (task.taskId != worker.inputData.getString("data_pdf_export_task"))
        return ListenableWorker.Result.failure()

    if (worker.runAttemptCount > 0) {
        // A retried run fails the task instead of exporting again.
        task.markFailed()
        return ListenableWorker.Result.failure()
    }

    val nm = worker.applicationContext.getSystemService(NotificationManager::class.java)

    val observer = ExportResultObserver(nm, task, worker)

    try {
        worker.setForeground(
            buildExportForegroundInfo(
                worker.applicationContext,
                task))
        task.statusLiveData.observeForever(observer)
        task.export(worker.applicationContext)
    } catch (e: CancellationException) {
        task.finish(true)
        throw e
    } catch (e: Exception) {
        task.markFailed()
    } finally {
        task.statusLiveData.removeObserver(observer)

        if (!task.isActive()) {
            // The final state is posted under its own notification id.
            try {
                nm.notify(
                    task.taskId.hashCode() xor 0x40000000,
                    buildExportNotification(worker.applicationContext, task)
                )
            } catch (e: SecurityException) {
                // ignore
            }
        }
    }

    // The status is read from the LiveData's current value after export; a null value or any
    // status other than READY gives failure.
    val success = ((task.statusLiveData.value as ExportState?)?.status == PdfExporter.Status.READY)
    return if (success) ListenableWorker.Result.success() else ListenableWorker.Result.failure()
}
