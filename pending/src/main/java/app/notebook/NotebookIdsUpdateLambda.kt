package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NotebookIdsUpdateLambda(val rawIds: List<String>) {

    suspend fun run() {
        // The repository write and the change notification both run on the IO dispatcher, off the
        // caller's thread.
        withContext(Dispatchers.IO) {
            NotebookIdsUpdater(rawIds).run()
        }
    }
}
