/*
 * Marks the given notebook deleted by running MarkNotebookDeletedCoroutine with its id on the IO
 * dispatcher.
 */
package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.Notebook

class DeleteNotebookCoroutine(private val input: Notebook) {

    suspend fun run() {
        val id = input.id
        withContext(Dispatchers.IO) { MarkNotebookDeletedCoroutine(id).run() }
    }
}
