/*
 * Reloads all notebooks and opens the one with the given id in the editor, passing flags and
 * nested bundles from args; if no notebook matches, the shelf screen is shown instead.
 */
package app.notebook.ui

import android.os.Bundle
import app.notebook.NotebookPreloadTask

class OpenItemAction(
    private val app: NotebookHost,
    private val args: Bundle,
    private val itemId: String,
) {
    suspend fun open() {
        val books = NotebookPreloadTask().run()
        val book = books.find { it.id == itemId }
        if (book == null) {
            app.showShelfScreen(true)
        } else {
            // Missing flags read as false except DETAILS, which defaults to true; missing bundles
            // arrive as null.
            app.openEditor(
                book,
                args.getBoolean("RETURN_TO_READER"),
                args.getBoolean("CLOSED"),
                args.getBoolean("DETAILS", true),
                args.getBundle("EDITOR"),
                args.getBundle("READER"),
                null, null
            )
        }
    }
}
