/*
 * Runs a block and turns any non-cancellation exception into a storage-error dialog, using the
 * host's strings and dark-mode setting.
 */
package app.notebook.ui

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class ShowStorageErrorLambda(private val block: suspend () -> Unit, private val host: NotebookHost) {
    suspend operator fun invoke() {
        try {
            block()
        } catch (notebook: CancellationException) {
            throw notebook
        } catch (throwable: Exception) {
            // If the coroutine was cancelled meanwhile, this throws, so no dialog is shown.
            coroutineContext.ensureActive()
            val activity = host.activity
            val title = host.stringsRes.A("storageError")
            // An exception without a message shows an empty body.
            val message = throwable.message ?: ""
            val close = host.stringsRes.A("close")
            val prefs = host.prefs
            // Skips the dialog while the activity is finishing.
            if (!activity.isFinishing) {
                PaperRenderer.showMessageDialog(activity, title, message, close, prefs.darkMode, "warning")
            }
        }
    }
}
