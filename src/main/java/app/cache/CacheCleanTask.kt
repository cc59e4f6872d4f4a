/*
 * Runs the daily cache sweep at most once per calendar day on a ThreadUtils background thread. It
 * compares the stored day-start timestamp with the one passed in, cleans only when they differ,
 * then stores the new value. The finally block clears AppCacheManager.isCleaning even when the
 * sweep is skipped or throws.
 */
package app.cache

import android.content.Context
import app.common.util.ColorResolver
import app.common2.PrefsStore
import com.blankj.utilcode.util.ThreadUtils

class CacheCleanTask(
    private val context: Context?,
    private val dayStartMillis: Long
) : ThreadUtils.SimpleTask<Unit>() {

    override fun doInBackground() {
        try {
            ColorResolver.ensureInitialized()
            val lastCleanDay = PrefsStore.getLong(0L, "LAST_APP_CACHE_CLEAN_DAY_ZERO_TIME")
            if (lastCleanDay != dayStartMillis) {
                // context must be non-null when a clean is due; otherwise this throws before the
                // day is saved, so a later run tries again.
                AppCacheManager.cleanDailyCache(context!!)
                ColorResolver.ensureInitialized()
                PrefsStore.putLong2(dayStartMillis, "LAST_APP_CACHE_CLEAN_DAY_ZERO_TIME")
            }
        } finally {
            AppCacheManager.isCleaning.set(false)
        }
    }

    override fun onSuccess(result: Unit) {}
}
