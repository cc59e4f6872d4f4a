/*
 * Builds Glide signature keys for background image paths, so a cached image is reused or reloaded
 * based on where it comes from. Asset paths are keyed by the app version code. Local files are
 * keyed by size and modification time. Any other path gets the current time, so repeated calls
 * usually produce different keys.
 */
package background.cache

import android.util.Log
import app.dispatch4.AppUtils
import app.display.ImageFileUtils
import com.bumptech.glide.signature.ObjectKey
import java.io.File

object BgCacheKeys {
    private const val TAG = "BgView"
    const val ZERO = 0
    /**
     * Set once when the object is first used, as whole ten-minute intervals since the epoch
     * (1,200,000 ms gives 2), and fixed for the rest of the process.
     */
    val cacheTimeSlot: Long = System.currentTimeMillis() / (1 * 10 * 60 * 1000)

    fun generateBgCacheKey(bgPath: String): ObjectKey {
        var cacheKey: String

        // Asset content changes only with a new build, so the version code is appended; if reading
        // it throws, the ten-minute slot is used instead.
        if (bgPath.startsWith("file:///android_asset")) {
            try {
                cacheKey = ("$bgPath" + "_v" +
                        ImageFileUtils.getVersionCode(
                            AppUtils.appInstance
                        ))
                Log.i(
                    TAG,
                    Thread.currentThread().name + ":" + "generateBgCacheKey：$cacheKey"
                )
            } catch (e: Exception) {
                Log.e(TAG, Thread.currentThread().name + ":" + "生成asset缓存键异常：${e.message} localizedMessage:null")
                cacheKey = "$bgPath" + "_" + cacheTimeSlot
            }
        } else if (bgPath.startsWith("file://") || bgPath.startsWith("/")) {
            try {
                val cleanPath = if (bgPath.startsWith("file://")) {
                    bgPath.removePrefix("file://")
                } else {
                    bgPath
                }

                val bgFile = File(cleanPath)
                // An unchanged file keeps the same key, while rewriting it changes its length or
                // timestamp; a missing file falls back to the current time.
                cacheKey = if (bgFile.exists()) {
                    ("$bgPath" + "_" + bgFile.length() +
                            "_" + bgFile.lastModified())
                } else {
                    ("$bgPath" + "_" +
                            System.currentTimeMillis())
                }
                Log.i(TAG,
                    Thread.currentThread().name + ":" + "key：$cacheKey")
            } catch (e: Exception) {
                Log.e(TAG, Thread.currentThread().name + ":" + "生成缓存键异常：${e.message} localizedMessage:null")
                cacheKey = "$bgPath" + "_" + System.currentTimeMillis()
            }
        } else {
            // Paths without a file scheme or leading slash, such as network URLs, get a time-based
            // key that changes from one millisecond to the next.
            cacheKey = "$bgPath" + "_" + System.currentTimeMillis()
        }
        Log.i(TAG, Thread.currentThread().name + ":" + "generateBgCacheKey!! cacheKey: $cacheKey")
        return ObjectKey(cacheKey)
    }
}
