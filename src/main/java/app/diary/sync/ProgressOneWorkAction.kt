/*
 * Suspending action that passes the fixed value 1f to workTarget.onProgress each time it is
 * invoked.
 */
package app.diary.sync

import androidx.work.impl.model.x_2
import kotlinx.coroutines.CoroutineScope

internal class ProgressOneWorkAction(private val workTarget: x_2) {
    suspend operator fun invoke(scope: CoroutineScope) {
        workTarget.onProgress(1f)

    }
}
