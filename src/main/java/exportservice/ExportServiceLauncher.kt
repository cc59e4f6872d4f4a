package exportservice

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.dialog2.PdfExporter
import com.lp.diary.time.lock.feature.export.PDFExportWorker

/**
 * Starts a PDF export as foreground work: PDFExportWorker runs the in-memory exporter whose task id
 * it is given ("data_pdf_export_task", see exportNotify). A newer export replaces a queued one.
 */
object ExportServiceLauncher {
    fun launch(context: Context, exporter: PdfExporter) {
        val request = OneTimeWorkRequest.Builder(PDFExportWorker::class.java)
            .setInputData(workDataOf("data_pdf_export_task" to exporter.taskId))
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork("data_pdf_export", ExistingWorkPolicy.REPLACE, request)
    }
}
