/*
 * A function object returning metadata with only the status replaced by newStatus; the revision
 * argument is ignored.
 */
package app.diary.content

import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata

class MetadataStatusUpdater(
    val newStatus: Int,
) : (DiarySyncMetadata, Long) -> DiarySyncMetadata {
    override fun invoke(m: DiarySyncMetadata, revision: Long): DiarySyncMetadata {
        return m.copy(status = newStatus)
    }
}
