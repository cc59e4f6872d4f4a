/*
 * Rewrites each listed tag's stored sort number so the database order matches the manager list,
 * stamping all with one shared update time.
 */
package app.tagtask

import android.util.Log
import app.feature.AppBridge
import app.tag.TagListItem
import com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity

class TagLabSortTask (private val activity: TagLabMangerActivity) {
    fun run() {
        // An exception stops the loop; rows already updated stay changed and the flag stays unset.
        try {
            val dao = AppBridge.getDatabase().entryDao()
            val currentList = activity.binder.tagList.currentList
            val list = currentList.filterIsInstance<TagListItem>()
            val currentTimeMillis = System.currentTimeMillis()
            for ((index, tagItem) in list.withIndex()) {
                // 列表顶部的标签得到最大的排序值
                val matches = dao.findByUuid(tagItem.uuid)
                // A UUID with no stored row is skipped; only the first match is updated.
                if (matches.isNotEmpty()){
                    val td = matches[0]
                    // Only TagListItem entries count: with 4 tags, indexes 0..3 get 3..0.
                    td.sortNum = list.size -1 - index
                    td.lastUpdateTime = currentTimeMillis
                    dao.update(td)
                }

            }

            activity.hadUpdateTag = true
            Log.i("TagLabManager", Thread.currentThread().name+":批量更新标签排序成功，共${list.size}条")
        } catch (e: Exception) {
            val s = "批量更新标签排序失败: ${e.message}"
            Log.e("TagLabManager", Thread.currentThread().name + ":" + s + " localizedMessage:null")
        }
    }
}
