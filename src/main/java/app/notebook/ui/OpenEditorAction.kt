/*
 * Defers an editor open: invoking it repeats host.openEditor with every stored argument and
 * skipGate set to true.
 */
package app.notebook.ui

import android.os.Bundle
import notebook.Notebook

/** Opens the editor as asked once the new-notebook gate lets it through. */
class OpenEditorAction(
    private val host: NotebookHost,
    private val book: Notebook?,
    private val openingReader: Boolean,
    private val openingAnimated: Boolean,
    private val animated: Boolean,
    private val state: Bundle?,
    private val readerState: Bundle?,
    private val onSaved: ((Notebook) -> Unit)?,
    private val onClose: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        // Nullable state bundles and callbacks pass through unchanged.
        host.openEditor(book, openingReader, openingAnimated, animated, state, readerState, onSaved, onClose, skipGate = true)
    }
}
