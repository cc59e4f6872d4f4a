package app.diary.sync

import app.feature.AppBridge
import com.lp.diary.time.lock.application.LockTimeApplication

internal class EntryTextUpdater(
    private val entryId: String,
    private val newContent: String,
) {
    fun run() {
        val appRef = LockTimeApplication.instance
        AppBridge.getDatabase().entryDao().let { dao ->
            val entry = dao.findByUuid(entryId).firstOrNull()
            // Unknown ids are ignored; otherwise the name is replaced and lastUpdateTime set to
            // now.
            if (entry != null) {
                dao.update(entry.copy(name = newContent, lastUpdateTime = System.currentTimeMillis()))
            }
        }
    }
}
