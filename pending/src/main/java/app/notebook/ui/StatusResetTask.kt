package app.notebook.ui

import dev.obtafen.ui.NotebookPDFTask

class StatusResetTask(
    val owner: ExportTask2
) {

    suspend fun run() {
        // Listeners are notified only while the task is running.
        if (this.owner.status == NotebookPDFTask.Status.RUNNING) {
            this.owner.ready = true
            this.owner.notifyListeners()
        }
    }
}
