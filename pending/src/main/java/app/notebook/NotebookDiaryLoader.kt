package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.EntrySummary

class NotebookDiaryLoader(private val notebookIdArg: String) {
    suspend fun load(): List<EntrySummary> {
        return withContext(Dispatchers.IO) { DiariesByNotebookQuery(notebookIdArg).load() }
    }
}
