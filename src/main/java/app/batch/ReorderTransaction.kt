package app.batch

import com.lp.diary.time.lock.database.AppDatabase
import java.util.concurrent.Callable

/**
 * Saves the mood order of the manage screen, run inside one transaction: the active mood of each
 * uuid gets its position in [uuids] as sortNum and [time] as its update time (kept after any time
 * already stored). Unknown uuids are skipped. [kind] 1 is the only use.
 */
class ReorderTransaction(
    private val uuids: List<String>,
    private val database: AppDatabase,
    private val time: Long,
    private val kind: Int
) : Callable<Unit> {
    override fun call() {
        val access = database.moodDataAccess()
        uuids.forEachIndexed { index, uuid ->
            val mood = access.findActiveMoodByUuid(uuid) ?: return@forEachIndexed
            access.updateMood(mood.copy(sortNum = index, lastUpdateTime = maxOf(time, mood.lastUpdateTime + 1)))
        }
    }
}
