/*
 * Applies a progress report to a running export task: non-finite values are ignored, and progress
 * only grows, capped at 0.9999 so a report alone never reaches 1; for example 0.5 followed by 0.3
 * keeps 0.5.
 */
package app.notebook.ui

import app.util6.ArchiveUtils

class ProgressUpdateTask(
    private val task: VideoExportTask,
    private val p: Double,
) {
    fun run() {
        if (task.status == VideoExportTask.Status.RUNNING && p.isFinite()) {
            task.progress = maxOf(
                task.progress, p.coerceIn(0.0, 0.9999)
            )
            task.publishState()
        }
    }
}
