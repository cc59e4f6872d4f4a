/*
 * Suspending action that forwards the amount fixed at construction to target.updateProgress,
 * unchanged, each time it is invoked.
 */
package app.diary.sync

import app.media.MediaSource
import kotlinx.coroutines.CoroutineScope

internal class ProgressParamAction(
    private val target: MediaSource,
    private val amount: Float,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        target.updateProgress(amount)

    }
}
