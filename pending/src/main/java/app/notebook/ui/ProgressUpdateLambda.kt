package app.notebook.ui

import dev.obtafen.ui.NotebookPDFTask
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import util.MathUtils

internal class ProgressUpdateLambda(
    private val task: ExportTask2,
    private val progress: Double,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (task.status == NotebookPDFTask.Status.RUNNING) {
            // Progress never moves backwards and stays below 1 while running, e.g. 1.2 becomes
            // 0.9999.
            task.progress = max(task.progress, MathUtils.clamp(progress, 0.0, 0.9999))
            task.notifyListeners()
        }
    }
}
