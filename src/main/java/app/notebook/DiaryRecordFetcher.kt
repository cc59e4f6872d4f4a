package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.DiaryRecord

/** Reads one diary on the IO dispatcher. */
class DiaryRecordFetcher(private val id: String = "") {
    /** As a host function: reads the diary given at call time. */
    suspend fun invoke(diaryId: String): DiaryRecord = DiaryRecordFetcher(diaryId).run()

    suspend fun run(): DiaryRecord = withContext(Dispatchers.IO) { DiaryRecordLoader(id).load() }
}
