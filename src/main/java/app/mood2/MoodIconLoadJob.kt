package app.mood2

import android.graphics.Bitmap
import app.databinding.MoodSelectorBinding
import com.lp.diary.time.lock.feature.mood.MoodScoreSelector
import kotlinx.coroutines.CoroutineScope

/**
 * Runs on the main dispatcher: if a bitmap was decoded, caches it while the cache
 * has room and shows it in the selector.
 */
class MoodIconLoadJob(mBitmap: Bitmap?, selector: MoodScoreSelector, moodKey: String) :
    suspend (CoroutineScope) -> Unit {
    val mBitmap: Bitmap? = mBitmap
    val selector: MoodScoreSelector = selector
    val moodKey: String = moodKey

    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = mBitmap
        if (bitmap != null) {
            // Fills only while below the limit. At the limit, new bitmaps are still shown but not
            // cached, and nothing is evicted.
            if (selector.moodIconCache.size < selector.iconCacheLimit) {
                selector.moodIconCache.put(moodKey, bitmap)
            }
            // With no binding the bitmap is only cached.
            val binding = selector.mViewBinding as MoodSelectorBinding?
            if (binding != null) {
                binding.seekBar.setMoodIcon(bitmap)
            }
        }
    }
}
