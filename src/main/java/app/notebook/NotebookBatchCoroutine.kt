/*
 * Runs saveMemberships on the given items on the IO dispatcher and suspends until it is done.
 */
package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotebookBatchCoroutine(
    private val items: List<String>,
) {
    suspend fun run() {
        withContext(Dispatchers.IO) { saveMemberships(items) }
    }
}
