/*
 * Marks a running PdfExportTask as ready and notifies its listeners; any other status is left
 * unchanged.
 */
package app.notebook.ui


class StatusResetTask(
    val owner: PdfExportTask
) {

    suspend fun run() {
        if (this.owner.status == PdfExportTask.Status.RUNNING) {
            this.owner.ready = true
            this.owner.notifyListeners()
        }
    }
}
