package app.diary.content

import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata

/** Metadata change of [DiarySyncRepository.markStatus]: sets the status (1 normal, 2 hidden, 3 deleted). */
class StatusAction(private val status: Int) : (Any?, Any?) -> Any? {
    override fun invoke(metadata: Any?, time: Any?): Any? = (metadata as DiarySyncMetadata).copy(status = status)
}
