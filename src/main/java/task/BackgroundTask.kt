package task

import android.content.Context
import app.cache.AppCacheManager
import app.cache.CacheCleanTask
import app.common2.DateTimeHelper
import com.blankj.utilcode.util.ThreadUtils

/**
 * Starts the daily cache clean in the background (the mine tab's second card calls this each time
 * it is attached). isCleaning lets only one clean run at a time: it is set here and reset by
 * CacheCleanTask when it ends, and CacheCleanTask itself skips the clean when today's start of day
 * is already the stored LAST_APP_CACHE_CLEAN_DAY_ZERO_TIME.
 */
object BackgroundTask {

    @JvmStatic
    fun start(context: Context) {
        if (!AppCacheManager.isCleaning.compareAndSet(false, true)) return
        try {
            ThreadUtils.executeByIo(CacheCleanTask(context.applicationContext, DateTimeHelper.startOfToday()))
        } catch (e: RuntimeException) {
            // Not queued, so no task will reset the flag.
            AppCacheManager.isCleaning.set(false)
            throw e
        }
    }
}
