package app.diary.sync

import app.bridge.ItemTransform
import app.cloud.CloudFileItem
import app.diary.util2.DiaryUtils

/**
 * Reads the bytes of one file of a local import source (0: index files, 1: bucket files), calling
 * the cancellation checkpoint before opening and between reads.
 */
class CloudSourceReader(private val checkpoint: ItemTransform, private val kind: Int) : Function1<CloudFileItem, ByteArray> {
    override fun invoke(item: CloudFileItem): ByteArray {
        require(kind == 0 || kind == 1) { "Unknown source kind $kind" }
        return DiaryUtils.readCloudSource(item, checkpoint)
    }
}
