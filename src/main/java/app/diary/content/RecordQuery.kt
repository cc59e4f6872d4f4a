package app.diary.content

import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import java.util.concurrent.Callable

/** Transaction body of [DiarySyncRepository.metadataOf] (kind 1): the sync record of the preferred row of [uuid]. */
class RecordQuery(
    private val repository: DiarySyncRepository,
    private val uuid: String,
    private val kind: Int,
) : Callable<DiarySyncRecord?> {
    override fun call(): DiarySyncRecord? = when (kind) {
        1 -> with(repository) { preferredDiary(uuid)?.toDiarySyncRecord() }
        else -> throw IllegalArgumentException("Unknown record query $kind")
    }
}
