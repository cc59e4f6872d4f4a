package collections

import app.cloud.CloudFileItem
import app.diary.sync.SourceRecord

/**
 * Lists the files of a local import source as cloud file items, for the index sessions that
 * DiaryUtils opens on a user-picked directory.
 * 1: the list already holds CloudFileItems. 2: index files and 3: bucket files, given as
 * SourceRecords (3 may be null, meaning none); each item keeps its SourceRecord as cloudBean so
 * DiaryUtils.readCloudSource can open it.
 */
class ListSupplier(private val kind: Int, private val source: List<*>?) : Function0<List<CloudFileItem>> {
    override fun invoke(): List<CloudFileItem> = when (kind) {
        1 -> source.orEmpty().map { it as CloudFileItem }
        2, 3 -> source.orEmpty().map { item ->
            val file = item as SourceRecord
            CloudFileItem(file.sourceId, null, file.sourceName, file.modifiedTime, null, false, file.sizeBytes, file)
        }
        else -> throw IllegalStateException("Unknown list kind $kind")
    }
}
