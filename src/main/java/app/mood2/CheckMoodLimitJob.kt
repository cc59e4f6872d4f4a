/*
 * Counts the cached moods and then, on the main thread, hands OpenMoodEditorJob a flag that is
 * true only when fewer than 80 exist.
 */
package app.mood2

import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import mood.loader.MoodLoaderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckMoodLimitJob(private val activity: MoodManageActivity) {
    suspend fun run() {
        val moods = MoodLoaderManager.getMoodsFromCache()
        val isLimitReached = moods.size < 80
        withContext(Dispatchers.Main) {
            OpenMoodEditorJob(isLimitReached, activity).run()
        }
    }
}
