package app.diary.content

import app.bridge2.DiaryRepository
import com.lp.diary.time.lock.database.table.Diary
import java.util.concurrent.Callable

/** Transaction body of [DiarySyncRepository.recordsByUuids] (kind 0): every row whose uuid is in [uuids]. */
class DiaryQuery(
    private val repository: DiarySyncRepository,
    private val kind: Int,
    private val uuids: Set<String>,
) : Callable<List<Diary>> {
    override fun call(): List<Diary> = when (kind) {
        0 -> uuids.flatMap { DiaryRepository.findByUuid(repository.database.diaryDao(), it) }
        else -> throw IllegalArgumentException("Unknown diary query $kind")
    }
}
