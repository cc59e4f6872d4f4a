/*
 * Suspending action that, on each invocation, passes the fixed value -4f to target.updateProgress.
 */
package app.diary.sync

import app.media.MediaSource
import kotlinx.coroutines.CoroutineScope

internal class ProgressMinusFourAction(private val target: MediaSource) {
    suspend operator fun invoke(scope: CoroutineScope) {
        target.updateProgress(-4f)

    }
}
