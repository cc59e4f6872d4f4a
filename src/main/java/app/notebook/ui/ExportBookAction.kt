/*
 * Loads the notebooks, picks the one whose id equals bookKey and opens the export options for it
 * with the host's settings, store, renderer and strings. Any failure other than cancellation ends
 * in a long toast.
 */
package app.notebook.ui

import android.widget.Toast
import app.notebook.NotebookPreloadTask
import app.dialog2.SingletonFactory
import app.sticker.CursorColumns
import java.util.concurrent.CancellationException
import notebook.Notebook

class ExportBookAction(
    private val kit: NotebookHost,
    private val bookKey: String
) {
    suspend fun run() {
        try {
            val books = NotebookPreloadTask().run()
            // Nothing to export when no book has the requested key
            val book: Notebook = books.firstOrNull { it.id == bookKey } ?: return
            exporting.showExportOptions(
                kit.activity,
                book,
                kit.settings,
                kit.bookStore,
                kit.coverRenderer,
                kit.stringsRes,
                false,
                kit.firstTheme,
                SingletonFactory(25)
            )
        } catch (e: CancellationException) {
            // Rethrown because it is an Exception, so the generic catch below would otherwise
            // swallow coroutine cancellation.
            throw e
        } catch (e: Exception) {
            Toast.makeText(kit.activity, kit.stringsRes.A("exportFailed"), Toast.LENGTH_LONG).show()
        }
    }
}
