/*
 * Suspending action that forwards the amount fixed at construction to target.updateProgress, so
 * repeated invocations send the same value.
 */
package app.diary.sync

import app.media.MediaSource
import kotlinx.coroutines.CoroutineScope

internal class ProgressParamRetryAction(
    private val target: MediaSource,
    private val amount: Float,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        target.updateProgress(amount)

    }
}
