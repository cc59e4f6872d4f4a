package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.EntrySummary

class NotebookDiaryLoader(private val notebookIdArg: String = "") {
    /** As a host function: loads the headers of the notebook given at call time. */
    suspend fun invoke(notebookId: String): List<EntrySummary> = NotebookDiaryLoader(notebookId).load()

    suspend fun load(): List<EntrySummary> {
        return withContext(Dispatchers.IO) { DiariesByNotebookQuery(notebookIdArg).load() }
    }
}
