package mood.loader

import android.graphics.Bitmap

/**
 * The calendar's mood icons for one month, as MoodLoaderManager.loadStateLiveData carries them:
 * the start of each day (millis) that has a diary with a mood, to that mood's icon; time is the
 * time the month was requested for.
 */
data class MoodMapCache(
    val moods: Map<Long, Bitmap>,
    val time: Long,
)
