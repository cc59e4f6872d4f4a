/*
 * Inserts a new tag with a fresh UUID through the entry DAO, then marks the picker as having
 * changed tags.
 */
package app.tagtask

import app.diary.model.TagLab
import app.feature.AppBridge
import com.lp.diary.time.lock.feature.tag.label.TagLabPickerActivity
import java.util.UUID

class TagLabPickerSaveTask (private val activity: TagLabPickerActivity,private val tagName :String) {
    fun run() {
        val dao = AppBridge.getDatabase().entryDao()
        // The stored position is one past the selection, e.g. selectedIndex 2 gives 3.
        val position = activity.selectedIndex + 1
        val uuid = UUID.randomUUID().toString()
        val currentTimeMillis = System.currentTimeMillis()
        val tagLab = TagLab(null ,tagName,position,currentTimeMillis,uuid ,1)
        dao.insert(tagLab)
        activity.hadUpdateTag = true

    }
}
