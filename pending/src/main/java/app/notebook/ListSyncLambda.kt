package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [NotebookDiaryCounter] for [list] on the IO dispatcher and returns its result.
 */
internal suspend fun syncList(list: List<String>): Any? =
    withContext(Dispatchers.IO) { NotebookDiaryCounter(list).count() }
