/*
 * Suspending action that calls source.weightedProgress() anew on each invocation and hands its
 * result to target.updateProgress.
 */
package app.diary.sync

import app.media.MediaSource
import app.progress.ProgressSteps
import kotlinx.coroutines.CoroutineScope

internal class ProgressSourceAction(
    private val target: MediaSource,
    private val source: ProgressSteps,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        target.updateProgress(source.weightedProgress())

    }
}
