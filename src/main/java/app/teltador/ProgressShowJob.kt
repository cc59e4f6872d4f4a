package app.teltador

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * Shows the import dialog once the import has run for SHOW_DELAY_MS, so a quick import shows no
 * dialog; nothing is shown when progress is no longer wanted by then.
 */
class ProgressShowJob(
    private val progress: TeltaDorProgress,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        progress.scheduled = true
        try {
            val waited = SystemClock.uptimeMillis() - progress.startedAt
            if (waited < SHOW_DELAY_MS) delay(SHOW_DELAY_MS - waited)
        } finally {
            progress.scheduled = false
        }
        if (progress.shown && progress.dialog == null) {
            EditorAction(progress, 6).invoke()
        }
    }

    companion object {
        const val SHOW_DELAY_MS = 400L
    }
}
