package progress

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine body that ClickDispatcher action 25 launches in the activity's lifecycleScope:
 * it runs [task] on the scope's (main) thread, then [onFinished]. A failure goes to [onError]
 * when one is given and is rethrown otherwise. Nothing runs once the activity is finishing.
 */
class ProgressTaskBlock(
    val task: () -> Any?,
    val activity: AppCompatActivity,
    val onFinished: () -> Unit,
    val onError: ((Throwable) -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.isFinishing) return
        try {
            task()
        } catch (e: Exception) {
            if (onError == null) throw e
            onError.invoke(e)
            return
        }
        onFinished()
    }
}
