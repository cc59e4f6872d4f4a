/*
 * Caches rendered notebook cover drawables keyed by cover configuration and rounded width, and
 * loads misses on the IO dispatcher. getOrLoadBitmap builds a key with createCacheKey and looks it
 * up through getCachedEntry. On a miss it runs ClosedCoverLoader, which receives this holder and
 * the key. Each result is returned through copyDrawable. The cache methods cast fourth to
 * BitmapLruCache, so they need an instance built by the context-and-file constructor.
 */
package app.bridge2

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import app.notebook.ui.BitmapLruCache
import app.notebook.ui.CoinBitmapDrawable
import app.notebook.ui.CoverConfiguration
import app.notebook.ui.ClosedCoverLoader
import app.notebook.ui.RenderConfigKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.Notebook
import kotlinx.coroutines.sync.Mutex
import java.io.File

// Holds the state of several unrelated roles; [kind] tells which one an instance plays.
class DataHolder {
    val kind: Int
    val first: Any?
    val second: Any?
    var third: Any? = null
    var fourth: Any? = null

    constructor(context: Context?, file: File?) {
        this.kind = 1
        this.first = context
        this.second = file
        this.third = Mutex()
        this.fourth = BitmapLruCache(24 * 1024 * 1024, 2)
    }

    /**
     * Returns the exact entry when present, otherwise the narrowest wider one. For example, a
     * request for 256 with only 512 and 1024 cached returns 512. It returns null when no entry
     * matches.
     */
    fun getCachedEntry(key: RenderConfigKey): CoinBitmapDrawable? {
        val cache = this.fourth as BitmapLruCache
        val cached = cache.get(key) as CoinBitmapDrawable?
        if (cached == null) {
            // Fall back to the smallest cached entry of the same configuration that is at least as wide.
            val match = cache.snapshot().keys.filterIsInstance<RenderConfigKey>()
                .filter { it.configuration == key.configuration && it.width >= key.width }
                .minByOrNull { it.width }
            if (match != null) {
                return cache.get(match) as CoinBitmapDrawable?
            }
            return null
        }
        return cached
    }

    suspend fun getOrLoadBitmap(resources: Resources, notebook: Notebook, size: Int): CoinBitmapDrawable {
        val cacheKey = createCacheKey(notebook, size)
        val cachedEntry = getCachedEntry(cacheKey)
        if (cachedEntry != null) {
            // Each caller gets a new drawable that shares the cached bitmaps but has its own
            // bounds.
            return copyDrawable(cachedEntry, resources)
        }
        @Suppress("UNCHECKED_CAST")
        val loader = ClosedCoverLoader(this, cacheKey, notebook) as suspend CoroutineScope.() -> CoinBitmapDrawable
        // The loader runs with this holder and the key, off the calling thread.
        val loaded = withContext(Dispatchers.IO, loader)
        return copyDrawable(loaded, resources)
    }

    companion object {
        @JvmStatic
        fun copyDrawable(coverBitmap: CoinBitmapDrawable, resources: Resources): CoinBitmapDrawable {
            val bitmap: Bitmap = coverBitmap.bitmap
            // Copies the bounds so that changes made through the returned drawable leave the
            // cached one untouched.
            val bounds = RectF(coverBitmap.coinBounds)
            return CoinBitmapDrawable(resources, bitmap, coverBitmap.coinBitmap, bounds)
        }

        @JvmStatic
        fun createCacheKey(notebook: Notebook, size: Int): RenderConfigKey {
            val coverStyle = notebook.cover
            val bookFile = notebook.pageOptions
            val year = coverStyle.resolvedImprintYear
            val configuration = CoverConfiguration(coverStyle, bookFile.paperColor, year)
            // Round up to the next preset width, or to a multiple of 512 beyond the presets.
            val presets = intArrayOf(128, 256, 512, 768, 1024, 1280, 1536, 2048)
            // A size of 300 picks 512 and any size up to 128, including zero or negative, picks
            // 128. A size of 2049 gives (2049+511)/512*512 = 2560, computed in Long so large sizes
            // cannot overflow before the cap.
            val preset = presets.firstOrNull { it >= size }
            val width = preset
                ?: ((size.toLong() + 511) / 512 * 512).coerceAtMost(2147483647L).toInt()
            return RenderConfigKey(configuration, width)
        }
    }
}
