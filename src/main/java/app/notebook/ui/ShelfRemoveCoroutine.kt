/*
 * Deletes a notebook on the IO dispatcher, then un-hides its id and refreshes the shelf if the
 * caller is still active there.
 */
package app.notebook.ui

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import notebook.Notebook
import app.notebook.DeleteNotebookCoroutine

suspend fun shelfRemoveCoroutine(book: Notebook, controller: NotebookHost, scopeContext: DeleteNotebookCoroutine) {
        try {
            withContext(Dispatchers.IO) { scopeContext.run() }
        } finally {
            // Always un-hide the notebook; refresh the shelf only while still active on it.
            controller.hiddenIds.remove(book.id)
            // A sorted shelf is not refreshed here.
            if (coroutineContext.isActive && controller.screen == "shelf" && !controller.sorted) {
                controller.showShelfScreen(false)
            }
        }
    }
