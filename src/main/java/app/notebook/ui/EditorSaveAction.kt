package app.notebook.ui

import kotlin.jvm.internal.Ref.BooleanRef
import notebook.Notebook

/**
 * Runs once when the editor has saved [book] (null for a new notebook): the caller's [onSaved] if
 * given, otherwise back to the reader it came from or to the shelf.
 */
class EditorSaveAction(
    private val handled: BooleanRef,
    private val host: NotebookHost,
    private val book: Notebook?,
    private val onSaved: ((Notebook) -> Unit)?,
) : (Notebook) -> Unit {
    override fun invoke(saved: Notebook) {
        if (handled.element) return
        handled.element = true
        host.notebookProvider.invalidate()
        when {
            onSaved != null -> onSaved.invoke(saved)
            book != null && host.openingReader -> host.openReader(saved, animated = false, resumeAnimated = host.openingAnimated, state = host.savedBundle)
            else -> host.showShelfScreen(true)
        }
    }
}
