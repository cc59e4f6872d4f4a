/*
 * Loads the book list and looks for bookId. If the book is missing, it shows the shelf; otherwise
 * it opens the reader without animation, using the saved reader bundle.
 */
package app.notebook.ui

import android.os.Bundle
import app.notebook.NotebookPreloadTask

internal suspend fun NotebookHost.openBook(
    bookId: String,
    state: Bundle?,
) {
    val book = NotebookPreloadTask().run().firstOrNull { it.id == bookId }
    if (book == null) {
        showShelfScreen(true)
    } else {
        val wasDetails = state?.getBoolean("DETAILS") ?: false
        val closed = state?.getBoolean("CLOSED") ?: false
        val readerState = state?.getBundle("READER")
        // resumeAnimated follows the saved "CLOSED" flag; a null state gives false.
        openReader(book, animated = false, resumeAnimated = closed, state = readerState)
    }
}
