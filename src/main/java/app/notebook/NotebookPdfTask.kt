/*
 * Runs one queued notebook PDF export inside a WorkManager worker. The task id from the input data
 * is removed from PdfExportNotifier.pendingTasks, so a second run for the same id fails. The task
 * then runs under a foreground notification with a cancel listener attached, and the result is
 * success only when task.isReady.
 */
package app.notebook

import android.app.NotificationManager
import android.content.pm.ServiceInfo
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import app.notebook.ui.DelegatingHolder
import com.lp.diary.time.lock.feature.notebook.NotebookPDFWorker
import java.util.concurrent.CancellationException

suspend fun NotebookPDFWorker.runNotebookPdfTask(): ListenableWorker.Result {
    val id = inputData.getString("notebook_pdf_task")
        ?: return ListenableWorker.Result.failure()
    val task = PdfExportNotifier.pendingTasks.remove(id)
        ?: return ListenableWorker.Result.failure()
    if (!task.isCancellable) return ListenableWorker.Result.failure()
    // Retries are not rerun: any attempt after the first marks the task failed and cancels it.
    if (runAttemptCount > 0) {
        task.failed = true
        task.cancel()
        return ListenableWorker.Result.failure()
    }
    val manager = applicationContext.getSystemService(NotificationManager::class.java)
    val notificationId = task.label.hashCode()
    val notification = PdfExportNotifier.buildNotification(applicationContext, task)
    try {
        setForeground(ForegroundInfo(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC))
        val cancelListener = task.addCancelListener(DelegatingHolder(notificationId, 1, task, manager, this))
        try {
            task.runCoroutine()
        } finally {
            cancelListener()
            if (!task.isCancellable) {
                try {
                    // Flipping that bit always gives an id different from the foreground one, so
                    // this final notice is posted separately from it.
                    manager.notify(notificationId xor 0x40000000, PdfExportNotifier.buildNotification(applicationContext, task))
                } catch (ignored: SecurityException) {
                }
            }
        }
        return if (task.isReady) ListenableWorker.Result.success() else ListenableWorker.Result.failure()
    } catch (cause: CancellationException) {
        if (task.isCancellable) {
            task.failed = true
            task.cancel()
        }
        // Rethrown so coroutine cancellation still propagates.
        throw cause
    } catch (error: Exception) {
        task.failed = true
        task.cancel()
        return ListenableWorker.Result.failure()
    }
}
