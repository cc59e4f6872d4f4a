package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [NotebookDiaryCounter] for [list] on the IO dispatcher and returns its result.
 */
suspend fun syncList(list: List<String>): Any? =
    withContext(Dispatchers.IO) { NotebookDiaryCounter(list).count() }

/** The host's entry-count function: [syncList] for the ids given at call time. */
class ListSyncLambda {
    suspend fun invoke(list: List<String>): Any? = syncList(list)
}
