/*
 * Removes the export folder on the IO dispatcher, then publishes FAILED if the export completed or
 * no cancel was requested, and CANCELLED otherwise, back on the calling dispatcher.
 */
package app.dialog2

import app.dialog2.PdfExporter.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class ExportFailureSuspendLambda(private val exporter: PdfExporter, private val file: File) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            file.deleteRecursively()
        }
        exporter.statusLiveData.setValue(
            ExportState(
                status = if (exporter.completed || !exporter.cancelRequested) Status.FAILED else Status.CANCELLED
            )
        )
    }
}
