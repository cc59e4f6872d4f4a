package books

import app.notebook.DeleteNotebookCoroutine
import app.notebook.NotebookShelfState
import kotlinx.coroutines.launch
import notebook.Notebook

/**
 * Notebook callbacks dispatched by [kind]; kind 2 deletes the given notebook in the background
 * (the reader's deleteNotebook menu row). [state] is kept for kinds that carry one.
 */
class IndexedCallback(
    private val kind: Int,
    private val state: Any?,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        2 -> {
            val notebook = arg as Notebook
            NotebookShelfState.scope.launch { DeleteNotebookCoroutine(notebook).run() }
            Unit
        }
        else -> throw IllegalArgumentException("IndexedCallback has no action for kind $kind ($state)")
    }
}
