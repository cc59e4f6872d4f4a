/*
 * Saves the export's video to a file on the IO dispatcher, then shows a toast on success or a
 * warning dialog on failure. Cancellation is passed through untouched. Whatever the outcome, the
 * finally block clears closing and re-enables the primary action with its save label.
 */
package app.notebook.ui

import android.widget.Toast
import app.notebook.ui.PageLayoutOptions as NotebookThemeState
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExportVideoJob(
    private val viewModel: ExportViewModel,
    private val file: File,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) {
                viewModel.saveVideo(file)
            }
            Toast.makeText(viewModel.activity, viewModel.strings.A("videoSaved"), Toast.LENGTH_SHORT).show()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            val activity = viewModel.activity
            val title = viewModel.strings.A("exportVideo")
            val message = viewModel.strings.A("videoSaveFailedAndroid")
            val close = viewModel.strings.A("close")
            val darkMode = (viewModel.strings.b as NotebookThemeState).darkMode
            // The dialog is skipped when the activity is finishing, because it has no window left
            // to show in.
            if (!activity.isFinishing) {
                PaperRenderer.showMessageDialog(activity, title, message, close, darkMode, "warning")
            }
        } finally {
            // This runs on cancellation too, so the button is never left disabled.
            viewModel.closing = false
            viewModel.primaryAction.isEnabled = true
            viewModel.primaryAction.text = viewModel.strings.A("videoSave")
        }
    }
}
