package app.mood2

import app.feature.AppBridge
import com.lp.diary.time.lock.application.LockTimeApplication
import kotlinx.coroutines.CoroutineScope

/**
 * Looks up the record for [moodId] and returns it as the coroutine's result.
 */
class MoodLookupJob(moodId: String?) :
    suspend (CoroutineScope) -> Any? {
    val moodId: String? = moodId

    /**
     * moodId is passed to findById as given, even when null, and the result is returned unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The application instance is read before the lookup; its value is not used.
        LockTimeApplication.instance
        return AppBridge.getDatabase().moodDataAccess()
            .findActiveMoodByUuid(moodId)
    }
}
