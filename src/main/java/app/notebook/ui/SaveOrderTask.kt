package app.notebook.ui

import app.notebook.NotebookIdsUpdateLambda

/** Saves the shelf order the user arranged: [ids] first to last. */
class SaveOrderTask(private val ids: List<String>) : suspend () -> Unit {
    override suspend fun invoke() {
        NotebookIdsUpdateLambda(ids).run()
    }
}
