/*
 * Removes the export folder on the IO dispatcher, then publishes CANCELLED when a cancel was
 * requested before the export completed, and FAILED otherwise, back on the calling dispatcher.
 */
package app.dialog2

import app.dialog2.PdfExporter.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class ExportCancelSuspendLambda(private val exporter: PdfExporter, private val file: File) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            file.deleteRecursively()
        }
        exporter.statusLiveData.setValue(
            ExportState(
                status = if (exporter.cancelRequested && !exporter.completed) Status.CANCELLED else Status.FAILED
            )
        )
    }
}
