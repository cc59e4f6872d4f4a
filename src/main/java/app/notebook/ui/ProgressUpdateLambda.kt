/*
 * Raises a running PDF export task's progress toward the given value, clamped to 0.0 through
 * 0.9999, and notifies listeners; for example, 1.2 becomes 0.9999, and progress never decreases.
 */
package app.notebook.ui

import kotlin.math.max
import kotlinx.coroutines.CoroutineScope

internal class ProgressUpdateLambda(
    private val task: PdfExportTask,
    private val progress: Double,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (task.status == PdfExportTask.Status.RUNNING) {
            task.progress = max(task.progress, progress.coerceIn(0.0, 0.9999))
            task.notifyListeners()
        }
    }
}
