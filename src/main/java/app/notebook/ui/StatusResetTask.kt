package app.notebook.ui


class StatusResetTask(
    val owner: ExportTask2
) {

    suspend fun run() {
        // Listeners are notified only while the task is running.
        if (this.owner.status == ExportTask2.Status.RUNNING) {
            this.owner.ready = true
            this.owner.notifyListeners()
        }
    }
}
