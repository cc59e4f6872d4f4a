package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotebookIdsUpdateLambda(val rawIds: List<String> = emptyList()) {
    /** As a host function: stores the order given at call time. */
    suspend fun invoke(ids: List<String>) = NotebookIdsUpdateLambda(ids).run()


    suspend fun run() {
        // The repository write and the change notification both run on the IO dispatcher, off the
        // caller's thread.
        withContext(Dispatchers.IO) {
            NotebookIdsUpdater(rawIds).run()
        }
    }
}
