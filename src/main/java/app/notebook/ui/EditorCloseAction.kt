package app.notebook.ui

import android.os.Bundle
import notebook.Notebook

/** Leaves the editor: back to the reader it came from (with [readerState]), or to the shelf. */
class EditorCloseAction(
    private val book: Notebook?,
    private val openingReader: Boolean,
    private val host: NotebookHost,
    private val animated: Boolean,
    private val openingAnimated: Boolean,
    private val readerState: Bundle?,
) : () -> Unit {
    override fun invoke() {
        if (openingReader && book != null) {
            host.openReader(book, animated = false, resumeAnimated = openingAnimated, state = readerState)
        } else {
            host.showShelfScreen(animated)
        }
    }
}
