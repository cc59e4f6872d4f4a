package app.diary.sync

import app.dispatch5.MultiTypeHandler
import app.media.MediaSource
import app.progress.ProgressSteps
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The copy step's progress callback for [BackupRestorer.copyDirectory]: the fraction copied
 * becomes the copy step's progress in [steps], and the weighted total is posted on [scope] once it
 * grew by at least 1% since [lastReported] (which starts at -1, so the first call always posts).
 * Kind 2 is a restore from a directory (copy is step 0, reported to a MultiTypeHandler); kind 3 a
 * restore from an archive (copy is step 1, reported to a MediaSource).
 */
class CopyStepProgress(
    private val steps: ProgressSteps,
    private val lastReported: Ref.FloatRef,
    private val scope: CoroutineScope,
    private val target: Any,
    private val kind: Int,
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        steps.setStepProgress(fraction, if (kind == 2) 0 else 1)
        val total = steps.weightedProgress()
        if (total - lastReported.element < 0.01f) return
        lastReported.element = total
        scope.launch {
            when (kind) {
                2 -> (target as MultiTypeHandler).onProgress(total)
                else -> (target as MediaSource).updateProgress(total)
            }
        }
    }
}
