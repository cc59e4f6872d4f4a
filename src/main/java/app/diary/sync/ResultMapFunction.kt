package app.diary.sync

import app.bridge.ItemTransform
import app.cloud.CloudFileItem
import app.diary.util2.DiaryUtils

/**
 * 结果映射函数
 */
internal class ResultMapFunction(private val callback: ItemTransform, val mode: Int) : Function1<CloudFileItem, Any?> {
    override fun invoke(it: CloudFileItem): Any? {
        // Every item is read through readCloudSource with the same callback.
        return DiaryUtils.readCloudSource(it, callback)
    }
}
