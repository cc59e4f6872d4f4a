package app.diary.content

import app.bridge2.MoodInfoDao
import app.diary.model.MoodInfo
import java.util.concurrent.Callable

/**
 * A mood change run inside a database transaction; [kind] picks which. Kind 1 deletes [mood]:
 * the stored active row with its uuid is marked deleted (status 3, as synced moods mark it) and
 * its update time moves forward, so the deletion syncs. The result is false when no active mood
 * has that uuid, true otherwise.
 */
class MoodDeleteTransaction(
    private val dao: MoodInfoDao,
    private val kind: Int,
    private val mood: MoodInfo,
) : Callable<Any?> {
    override fun call(): Any? = when (kind) {
        1 -> {
            val stored = dao.findActiveMoodByUuid(mood.uuid)
            if (stored == null) {
                false
            } else {
                stored.status = 3
                stored.lastUpdateTime = maxOf(System.currentTimeMillis(), stored.lastUpdateTime + 1)
                dao.updateMood(stored)
                true
            }
        }
        else -> throw IllegalArgumentException("MoodDeleteTransaction: no branch for kind $kind")
    }
}
