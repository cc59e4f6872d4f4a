package app.mood2

import app.common.util.AppContextProvider
import app.mood.MoodData
import com.lp.diary.time.lock.feature.mood.MoodScoreSelector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes the mood's core asset into a bitmap, then applies it on the main dispatcher.
 */
class MoodIconDecodeJob(mood: MoodData, selector: MoodScoreSelector, key: String) :
    suspend (CoroutineScope) -> Unit {
    val mood: MoodData = mood
    val selector: MoodScoreSelector = selector
    val key: String = key

    override suspend fun invoke(scope: CoroutineScope) {
        // Decoding runs on the caller's dispatcher; a null result reaches the load job, which then
        // does nothing.
        val bitmap = AppContextProvider.loadBitmap(mood.getCoreAssetPath(true))
        // Suspends until the main-thread job has finished.
        withContext(Dispatchers.Main, MoodIconLoadJob(bitmap, selector, key))
    }
}
