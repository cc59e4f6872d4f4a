package app.diary.util

import app.diary.model.HeadInfo
import app.feature.AppBridge
import app.mine.HeadIconData

/**
 * Stores [icon] and [text] as the profile's head info: the first HeadInfo row is updated in place
 * (its challenge data kept), or a row is inserted when the table is empty.
 */
fun saveEntryIcon(icon: HeadIconData, text: String) {
    val dao = AppBridge.getDatabase().challengeDao()
    val current = dao.getAll().firstOrNull()
    val now = System.currentTimeMillis()
    if (current != null) {
        dao.update(current.copy(icon = icon.name, content = text, isSys = !icon.custom, lastUpdateTime = now))
    } else {
        dao.insert(HeadInfo(null, icon.name, text, !icon.custom, "", now))
    }
}
