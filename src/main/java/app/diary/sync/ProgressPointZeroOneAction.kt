/*
 * Suspending action that passes the fixed value 0.01f to target.onProgress when invoked.
 */
package app.diary.sync

import kotlinx.coroutines.CoroutineScope

internal class ProgressPointZeroOneAction(private val target: CopyProgressListener) {

    suspend operator fun invoke(scope: CoroutineScope) {
        target.onProgress(0.01f)

    }
}
