/*
 * Loads the notebooks, finds the one whose id is targetId and opens the export options for it with
 * export preferred.
 */
package app.notebook.ui

import android.widget.Toast
import app.notebook.NotebookPreloadTask
import app.sticker.CursorColumns
import app.dialog2.SingletonFactory
import java.util.concurrent.CancellationException

internal class ExportFileCoroutine(
    private val host: NotebookHost,
    private val targetId: String
) {
    suspend fun run() {
        try {
            val books = NotebookPreloadTask().run()
            // If no loaded book has this id, run returns quietly and shows neither the options nor
            // a toast.
            val target = books.firstOrNull { it.id == targetId } ?: return
            exporting.showExportOptions(
                currentActivity = host.activity,
                item = target,
                settings = host.settings,
                bookStore = host.bookStore,
                coverRenderer = host.coverRenderer,
                stringsRes = host.stringsRes,
                preferExport = true,
                firstTheme = host.firstTheme,
                insertPage = SingletonFactory(25)
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; otherwise the Exception
            // branch below would turn a cancel into an export-failed toast.
            throw error
        } catch (failure: Exception) {
            Toast.makeText(host.activity, host.stringsRes.A("exportFailed"), Toast.LENGTH_LONG).show()
        }
    }
}
