package app.notebook.ui

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Runs one of [host]'s jobs; a failure is logged instead of tearing down the host's scope. */
class HostTask(
    private val block: suspend () -> Unit,
    private val host: NotebookHost,
    private val state: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed load leaves the screen as it was; the spinner is hidden so it does not spin forever.
            e.printStackTrace()
            host.progressBar?.visibility = android.view.View.GONE
        }
    }
}
