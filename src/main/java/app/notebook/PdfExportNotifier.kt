package app.notebook

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import app.notebook.ui.PdfExportTask

/** Shared Android status notifier for background notebook exports. */
internal object PdfExportNotifier {
    private const val CHANNEL_ID = "notebook_pdf_exports"

    /**
     * LinkedHashMap keeps tasks in insertion order.
     */
    val pendingTasks = LinkedHashMap<String, PdfExportTask>()

    fun buildNotification(
        context: Context,
        task: PdfExportTask,
    ): Notification {
        // Creating a channel that already exists only updates its name, so calling this for every
        // notification is allowed.
        val manager = context.getSystemService(NotificationManager::class.java)
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                "${context.applicationInfo.loadLabel(context.packageManager)} · PDF",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                // Low importance, no sound and no vibration keep repeated progress updates quiet.
                setSound(null, null)
                enableVibration(false)
            }
        manager.createNotificationChannel(channel)
        val intent =
            Intent(context, NotebookActivity::class.java)
                .putExtra("notebook_pdf_book", task.bookID)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Progress is a fraction: 0.425 shows "42%", because toInt truncates.
        val progressText =
            when (task.status) {
                PdfExportTask.Status.READY -> task.readyTitle
                PdfExportTask.Status.FAILED -> task.failureTitle
                PdfExportTask.Status.CANCELLED -> task.cancelledTitle
                else -> "${(task.progress * 100).toInt()}%"
            }
        // While the task is cancellable the notification is ongoing and shows a progress bar.
        // Otherwise it auto-cancels and uses the app label as its title. The label hash as request
        // code gives one PendingIntent per task, and FLAG_UPDATE_CURRENT refreshes its book extra.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.arrow)
            .setContentTitle(if (task.isCancellable) task.title else context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(progressText)
            .setContentIntent(PendingIntent.getActivity(context, task.label.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setOngoing(task.isCancellable)
            .setAutoCancel(!task.isCancellable)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .apply { if (task.isCancellable) setProgress(100, (task.progress * 100).toInt(), false) }
            .build()
    }
}
