package app.diary.sync

import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.TemplateInfo

internal class TemplateCopyTask(private val ownerId: String) {
    fun run() {
        System.currentTimeMillis()
        val existing = AppBridge.getDatabase().templateDao().getByUuid(ownerId)
        val copies = ArrayList<TemplateInfo>()
        // Every owner template is re-stamped with the current time and status 3, then all are
        // written back.
        for (item in existing) {
            copies.add(
                item.copy(lastUpdateTime = System.currentTimeMillis(), status = 3)
            )
        }
        copies.forEach(AppBridge.getDatabase().templateDao()::update)
    }
}
