/*
 * Builds the notification that follows a PDF export, both while it runs and after it ends, and
 * wraps it as foreground info for the export worker. buildExportNotification reads the exporter's
 * current statusLiveData value. It picks the text from the status and shows a progress bar only
 * while the export is active. buildExportForegroundInfo gives it the hash of the task's id as its
 * notification id, so every call for one task uses the same id.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import app.dialog2.ExportState
import app.dialog2.PdfExporter
import com.lp.diary.time.lock.R

/**
 * Shared by the channel created below and by the builder.
 */
private const val CHANNEL_ID = "pdf_exports"

/**
 * Notification of the PDF export [task]: its progress while active, then its outcome. Quiet, and
 * ongoing only while the export runs.
 */
fun buildExportNotification(context: Context, task: PdfExporter): Notification {
    val label = context.applicationInfo.loadLabel(context.packageManager)
    context.getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel(CHANNEL_ID, "$label · PDF", NotificationManager.IMPORTANCE_LOW).apply {
            setSound(null, null)
            enableVibration(false)
        }
    )
    // With no value posted yet, the export counts as active and shows the running text at 0%.
    val state = task.statusLiveData.value as ExportState?
    val active = state?.isActive ?: true
    // The fraction is truncated, not rounded: 0.425 gives 42.
    val percent = ((state?.progress ?: 0f) * 100).toInt()
    val text = when (state?.status) {
        // A READY state without a file shows an empty name.
        PdfExporter.Status.READY -> context.getString(R.string.export_screen_done, state.file?.name ?: "")
        PdfExporter.Status.FAILED -> context.getString(R.string.export_live_failed)
        PdfExporter.Status.CANCELLED -> context.getString(R.string.cancel)
        else -> context.getString(R.string.export_screen_running, percent)
    }
    // An active export is ongoing with a 0 to 100 bar. A finished one can be dismissed and is
    // cancelled when tapped.
    return NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.arrow)
        .setContentTitle(label)
        .setContentText(text)
        .setOngoing(active)
        .setAutoCancel(!active)
        .setOnlyAlertOnce(true)
        .setSilent(true)
        .apply { if (active) setProgress(100, percent, false) }
        .build()
}

/** Foreground info of the export worker: the progress notification under the task's id. */
fun buildExportForegroundInfo(context: Context, task: PdfExporter): ForegroundInfo =
    ForegroundInfo(
        task.taskId.hashCode(),
        buildExportNotification(context, task),
        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
    )
