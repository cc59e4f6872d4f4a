/*
 * Suspending action that passes the fixed value -2f to target.onProgress when invoked.
 */
package app.diary.sync

import kotlinx.coroutines.CoroutineScope

internal class ProgressMinusTwoAction(private val target: CopyProgressListener) {
    suspend operator fun invoke(scope: CoroutineScope) {
        target.onProgress(-2f)
    }
}
