/*
 * Stores the given notebook ids through the repository, then signals that notebooks changed.
 */
package app.notebook

internal class NotebookIdsUpdater(val notebookIds: List<String>) {

    suspend fun run() {
        val repository = NotebookRepository.instance
        repository.updateDiaryNotebookIds(notebookIds)
        NotebookUtils.notifyNotebooksChanged()
    }
}
