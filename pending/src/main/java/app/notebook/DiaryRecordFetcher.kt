package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.DiaryRecord

/** Reads one diary on the IO dispatcher. */
class DiaryRecordFetcher(private val id: String) {
    suspend fun run(): DiaryRecord = withContext(Dispatchers.IO) { DiaryRecordLoader(id).load() }
}
