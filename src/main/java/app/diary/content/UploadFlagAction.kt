package app.diary.content

import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata

/**
 * Metadata change of [DiarySyncRepository.clearCloudData] (kind 1): a diary whose data was not
 * uploaded loses its cloud comments reference.
 */
class UploadFlagAction(private val hasUploaded: Boolean, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(metadata: Any?, time: Any?): Any? = when (kind) {
        1 -> (metadata as DiarySyncMetadata).let { if (hasUploaded) it else it.copy(commentsRef = null) }
        else -> throw IllegalArgumentException("Unknown upload flag action $kind")
    }
}
