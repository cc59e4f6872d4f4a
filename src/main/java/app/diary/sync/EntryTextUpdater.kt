/*
 * Finds an entry by uuid and, if one exists, saves a copy whose name is newContent and whose
 * update time is now.
 */
package app.diary.sync

import app.feature.AppBridge

internal class EntryTextUpdater(
    private val entryId: String,
    private val newContent: String,
) {
    fun run() {
        AppBridge.getDatabase().entryDao().let { dao ->
            val entry = dao.findByUuid(entryId).firstOrNull()
            if (entry != null) {
                dao.update(entry.copy(name = newContent, lastUpdateTime = System.currentTimeMillis()))
            }
        }
    }
}
