/*
 * Suspending action that passes the fixed value -1f to target.onProgress when invoked.
 */
package app.diary.sync

import kotlinx.coroutines.CoroutineScope

internal class ProgressMinusOneAction(private val target: CopyProgressListener) {
    suspend operator fun invoke(scope: CoroutineScope) {
        target.onProgress(-1f)

    }
}
