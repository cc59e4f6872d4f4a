package app.diary.sync

import app.progress.ProgressSteps
import app.progress2.ProgressListener

/**
 * Progress of the export step (step 1) while diaries are written: invoke(index, fraction) means
 * diary [index] is [fraction] done, each diary counting [oneDiaryProgress] of the step.
 */
class ExportProgressCallback(
    private val steps: ProgressSteps,
    private val oneDiaryProgress: Float,
    private val listener: ProgressListener
) : (Int, Float) -> Unit {
    override fun invoke(index: Int, fraction: Float) {
        steps.setStepProgress(((index + fraction) * oneDiaryProgress).coerceAtMost(1f), 1)
        DiaryBackupHelper.reportUpload(steps, listener)
    }
}
