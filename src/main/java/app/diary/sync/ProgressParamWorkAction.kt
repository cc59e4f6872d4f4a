/*
 * Suspending action that forwards the amount fixed at construction to workTarget.onProgress,
 * unchanged, each time it is invoked.
 */
package app.diary.sync

import androidx.work.impl.model.x_2
import kotlinx.coroutines.CoroutineScope

internal class ProgressParamWorkAction(
    private val workTarget: x_2,
    private val amount: Float,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        workTarget.onProgress(amount)

    }
}
