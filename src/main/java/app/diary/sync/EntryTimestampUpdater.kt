/*
 * Finds an entry by uuid and, if found, saves a copy stamped with the current time and status 3.
 */
package app.diary.sync

import app.feature.AppBridge

internal class EntryTimestampUpdater(private val entryId: String) {
    fun run() {
        AppBridge.getDatabase().entryDao().let { dao ->
            val entry = dao.findByUuid(entryId).firstOrNull()
            if (entry != null) {
                dao.update(entry.copy(lastUpdateTime = System.currentTimeMillis(), status = 3))
            }
        }
    }
}
