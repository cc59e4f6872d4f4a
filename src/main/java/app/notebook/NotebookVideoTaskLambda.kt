package app.notebook

import android.app.NotificationManager
import android.content.pm.ServiceInfo
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import app.notebook.ui.DelegatingHolder as DeferredAction
import app.notebook.ui.runExport
import com.lp.diary.time.lock.feature.notebook.NotebookVideoWorker
import app.notebook.ui.VideoExportTask
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the pending notebook video task named in the worker's input data as a
 * foreground job. Returns success only when the task ends up READY.
 */
internal suspend fun NotebookVideoWorker.runVideoTask(): Any {
    // 1) Find task
    val taskId = inputData.getString("notebook_video_task") ?: return ListenableWorker.Result.failure()

    // remove takes the task out of the pending map, so a second run with the same id fails here.
    val task = NotificationRegistry.pendingNotifications.remove(taskId)
        ?: return ListenableWorker.Result.failure()

    if (!task.isActive()) return ListenableWorker.Result.failure()

    // 2) A retried run gives the task up
    if (runAttemptCount > 0) {
        // A retry marks the task failed and cancels it instead of running it again.
        task.failed = true
        task.cancel()
        return ListenableWorker.Result.failure()
    }

    // 3) Get notification manager
    val nm = applicationContext.getSystemService(NotificationManager::class.java)
    // This id is shared by the foreground notification and the progress callback.
    val notificationId = task.taskId.hashCode()
    val appContext = applicationContext
    val notification = NotificationRegistry.buildExportNotification(appContext, task)

    try {
        // 4) Show foreground notification
        val fgInfo = ForegroundInfo(
            notificationId,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
        setForeground(fgInfo)

        // 5) Register the task callback and run it once
        val progressCallback = DeferredAction(
            notificationId,
            3,
            task,
            nm,
            this,
        )
        task.completionCallbacks.add(progressCallback)

        progressCallback.invoke()

        val pipeline = { task.completionCallbacks.remove(progressCallback) }
        try {
            // 6) Run the task on the main dispatcher
            withContext(Dispatchers.Main.immediate) { runExport(task) }
        } finally {
            // Cleanup callback
            pipeline.invoke()

            if (!task.isActive()) {
                try {
                    // A stopped task posts its final notification under a second id, e.g. 5
                    // becomes 1073741829. A SecurityException is ignored.
                    nm.notify(
                        notificationId xor 0x40000000,
                        NotificationRegistry.buildExportNotification(appContext, task),
                    )
                } catch (_: SecurityException) {
                }
            }
        }

        // 7) Return result
        return if (task.status == VideoExportTask.Status.READY) {
            ListenableWorker.Result.success()
        } else {
            ListenableWorker.Result.failure()
        }
    } catch (ce: CancellationException) {
        // The cancellation is rethrown so the coroutine stays cancelled. The task is cancelled
        // only if it is still active.
        if (task.isActive()) {
            task.failed = true
            task.cancel()
        }
        throw ce
    } catch (_: Exception) {
        // Any other failure, including from setForeground, marks the task failed and cancels it.
        task.failed = true
        task.cancel()
        return ListenableWorker.Result.failure()
    }
}
