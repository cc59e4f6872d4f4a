/*
 * Builds the status notification for a notebook video export task. Each call registers a silent,
 * low-importance channel and chooses the text from the task status. A tap opens NotebookActivity
 * carrying the task's book id. While the task is active the notification is ongoing and shows a
 * progress bar; once it stops being active, a tap dismisses it.
 */
package app.notebook

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.notebook.ui.VideoExportTask
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import app.notebook.ui.VideoExportTask.Status

object NotificationRegistry {

    @JvmField
    val pendingNotifications = LinkedHashMap<String, VideoExportTask>()

    @JvmStatic
    fun buildExportNotification(context: Context, task: VideoExportTask): Notification {
        val manager = context.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            "notebook_video_exports",
            "${context.applicationInfo.loadLabel(context.packageManager)} \u00b7 MP4",
            NotificationManager.IMPORTANCE_LOW
        )
        channel.setSound(null, null)
        channel.enableVibration(false)
        // Creating a channel whose id already exists keeps its user-facing settings, so calling
        // this on every update does not reset them.
        manager.createNotificationChannel(channel)
        val intent = Intent(context, NotebookActivity::class.java)
            .putExtra("notebook_video_book", task.bookID)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Finished states show their own titles; any other status shows progress as a truncated
        // percent, e.g. 0.375 gives "37%".
        val text = when (task.status) {
            Status.READY -> task.readyTitle
            Status.FAILED -> task.failureTitle
            Status.CANCELLED -> task.cancelledTitle
            else -> "${(task.progress * 100).toInt()}%"
        }
        val builder = NotificationCompat.Builder(context, "notebook_video_exports")
        builder.setSmallIcon(2131231056)
        builder.setContentTitle(
            if (task.isActive()) task.title
            else context.applicationInfo.loadLabel(context.packageManager)
        )
        builder.setContentText(text)
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                task.taskId.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        builder.setOngoing(task.isActive())
        builder.setAutoCancel(!task.isActive())
        builder.setOnlyAlertOnce(true)
        builder.setSilent(true)
        // The bar uses a 0 to 100 scale with the same truncated percent as the text.
        if (task.isActive()) {
            val percent = (task.progress * 100).toInt()
            builder.setProgress(100, percent, false)
        }
        return builder.build()
    }
}
