package app.dialog2

import android.app.NotificationManager
import androidx.lifecycle.Observer
import app.notification.buildExportNotification
import com.lp.diary.time.lock.feature.export.PDFExportWorker

/**
 * Refreshes the export's progress notification whenever its state changes.
 */
internal class ExportResultObserver(
    private val notificationManager: NotificationManager,
    private val task: PdfExporter,
    private val worker: PDFExportWorker
) : Observer<ExportState> {
    override fun onChanged(value: ExportState) {
        // Only active states repost. The id comes from the task id's hash, so each update replaces
        // the previous progress notification instead of stacking.
        if (value.isActive) {
            try {
                notificationManager.notify(
                    task.taskId.hashCode(),
                    buildExportNotification(
                        worker.applicationContext,
                        task
                    ))
            } catch (e: SecurityException) {
                // Posting the notification was refused; the export goes on.
            }
        }
    }
}
