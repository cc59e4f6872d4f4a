/*
 * Debounces refreshes of the notebook screen. Each call replaces the job stored in activity.task,
 * so of several calls within 300 ms only the last one reaches the refresh step.
 */
package app.notebook

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Cancels the pending job and, after a short delay, notifies the host when the screen is resumed
class RestartHintCoroutine(private val activity: NotebookActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val previousJob = activity.task
        if (previousJob != null) {
            previousJob.cancel(null)
        }

        val job = activity.lifecycleScope.launch {
            delay(300L)
            // Screens opened with notebook_create_only never refresh. A screen still below RESUMED
            // after the delay is skipped, not retried.
            if (!activity.intent.getBooleanExtra("notebook_create_only", false)) {
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    val host = activity.screen
                    host?.refresh()
                }
            }
        }

        activity.task = job
    }
}
