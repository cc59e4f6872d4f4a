/*
 * Suspending action that passes the fixed value 1f to target.updateProgress each time it is
 * invoked.
 */
package app.diary.sync

import app.media.MediaSource
import kotlinx.coroutines.CoroutineScope

internal class ProgressOneStepAction(private val target: MediaSource) {
    suspend operator fun invoke(scope: CoroutineScope) {
        target.updateProgress(1f)

    }
}
