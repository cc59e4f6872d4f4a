/*
 * Suspending action that passes the fixed value 1f to target.onProgress each time it is invoked.
 */
package app.diary.sync

import app.dispatch5.MultiTypeHandler
import kotlinx.coroutines.CoroutineScope

internal class ProgressOneAction(private val target: MultiTypeHandler) {

    suspend operator fun invoke(scope: CoroutineScope) {
        target.onProgress(1f)

    }
}
