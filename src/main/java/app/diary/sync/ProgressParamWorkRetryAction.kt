package app.diary.sync

import androidx.work.impl.model.x_2
import kotlinx.coroutines.CoroutineScope

internal class ProgressParamWorkRetryAction(
    private val workTarget: x_2,
    private val amount: Float,
) {
    /**
     * The same amount goes to workTarget.onProgress on each call; repeating it changes nothing.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        workTarget.onProgress(amount)

    }
}
