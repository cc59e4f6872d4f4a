/*
 * Keeps the notebook shelf and its cover artwork: a sorted notebook list and an id-to-key index
 * guarded by lock, a memory cache and an image store for drawables, and ".cover" files on disk
 * holding rendered bitmaps. A version counter ties these together. prefetch captures it, loads
 * notebooks, and publishes the list and warms covers only while the version is unchanged; prepare
 * and invalidate bump it so that earlier work gives up. loadEntry reads a disk payload or renders
 * and writes one. buildKey derives the memoized key used for the memory cache and the disk files.
 */
package app.notebook.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.util.AtomicFile
import android.util.Log
import android.util.LruCache
import app.bridge2.DataHolder
import app.common.util.ColorResolver
import dev.obtafen.ui.CoverRenderer
import notebook.CoverStyle
import app.util4.DiaryFileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import notebook.Notebook
import org.json.JSONArray
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.coroutineContext
import kotlin.math.ceil
import kotlin.math.min

class ShelfCache(
    appContext: Context,
    val cacheDir: File? = null,
) {
    /**
     * Holding the application context rather than the one passed in keeps an activity from being
     * retained by the cache.
     */
    internal val appContext = appContext.applicationContext
    /**
     * Every read or write of version, shelfItems and keyIndex in this class happens inside
     * synchronized(lock).
     */
    val lock = Any()
    val scope = Mutex()
    /**
     * prefetch and publishShelf compare this with a value captured earlier, so work started before
     * a prepare or invalidate is dropped.
     */
    private var version = 0L
    private var shelfItems: List<Notebook>? = null
    /**
     * Rooted at the "menu" subdirectory of cacheDir, or given null when cacheDir is null.
     */
    internal val imageStore = DataHolder(this.appContext, cacheDir?.resolve("menu"))

    /**
     * Notebook id to the cover key last computed for it, in insertion order.
     */
    val keyIndex = LinkedHashMap<String, String>()
    /**
     * Memoizes buildKey digests for up to 128 distinct cover, paper, year and width combinations.
     */
    private val keyCache = LruCache<CacheKey, String>(128)
    internal val memoryCache = BitmapLruCache(24 * 1024 * 1024, 3)

    /**
     * Records a saved notebook, then warms its artwork at the cover width for the current screen;
     * an artwork failure is only logged.
     */
    suspend fun prepare(notebook: Notebook) {
        synchronized(lock) {
            version++
            shelfItems = shelfItems?.let { items ->
                items.filterNot { it.id == notebook.id }.plus(notebook).sortedWith(SortComparator(3))
            }
            keyIndex[notebook.id] = keyFor(notebook)
        }

        try {
            val resources = appContext.resources
            // widthPixels / density is the width in dp, for example 1080 px at density 2.75 gives
            // about 392.7 dp.
            val columnCount = computeColumns(resources.displayMetrics.widthPixels / resources.displayMetrics.density)
            getBitmap2(resources, notebook, columnCount)
                ?: imageStore.getOrLoadBitmap(resources, notebook, columnCount)
        } catch (exception: Exception) {
            // catch (Exception) also catches CancellationException; ensureActive rethrows if the
            // coroutine was cancelled, so cancellation is not logged as a failure.
            coroutineContext.ensureActive()
            Log.w(TAG, "Notebook saved; shelf artwork will be prepared on demand", exception)
        }
    }

    fun getCachedShelf(): List<Notebook>? = synchronized(lock) {
        // A copy, so a later publish does not change a list a caller already holds.
        shelfItems?.toList()
    }

    /**
     * Increase the version to cancel any in-progress work keyed to the previous version,
     * and drop the cached shelf so that the next load rebuilds it. Returns the previous version.
     */
    fun invalidate(): Long = synchronized(lock) {
        shelfItems = null
        // Postfix increment yields the value before the increment, for example version 5 becomes 6
        // and 5 is returned.
        version++
    }

    /**
     * Looks up the memory cache by the key at the current icon size, with no width check, and
     * returns a copy bound to resources.
     */
    fun getMemoryCached(
        resources: Resources,
        book: Notebook,
    ): CoinBitmapDrawable? {
        val key = keyFor(book)
        return (memoryCache.get(key) as CoinBitmapDrawable?)?.let { cached ->
            DataHolder.copyDrawable(cached, resources)
        }
    }

    /**
     * Return a cached drawable at least [columnCount] pixels wide, from the image store or
     * the memory cache, or null.
     */
    fun getBitmap2(
        resources: Resources,
        book: Notebook,
        columnCount: Int,
    ): CoinBitmapDrawable? {
        val cacheKey = DataHolder.createCacheKey(book, columnCount)
        // The image store, keyed by book and requested width, is consulted before the memory
        // cache.
        val diskDrawable = imageStore.getCachedEntry(cacheKey)?.let { data ->
            resources.let { DataHolder.copyDrawable(data, it) }
        }

        if (diskDrawable != null) return diskDrawable

        val key = keyFor(book)
        // The memory entry is keyed by icon size, not by the requested width, so it is used only
        // when wide enough: a 300 px bitmap serves a request for 280 but not for 320.
        val memoryDrawable = (memoryCache.get(key) as CoinBitmapDrawable?)?.let { if (it.bitmap.width >= columnCount) it else null }
        return memoryDrawable?.let {
            DataHolder.copyDrawable(it, resources)
        }
    }

    suspend fun loadBitmap(
        notebook: Notebook,
        columnCount: Int,
    ): Any? {
        val resources = appContext.resources
        // A columnCount of 0 or less asks for 1 px.
        val maxWidth = columnCount.coerceAtLeast(1)
        val drawable = getBitmap2(resources, notebook, maxWidth) ?: imageStore.getOrLoadBitmap(resources, notebook, maxWidth)
        return drawable
    }

    suspend fun prefetch(
        widthDp: Float,
        screenHeightPx: Float,
        loadNotebooks: suspend () -> List<Notebook>,
    ) {
        val capturedVersion: Long
        synchronized(lock) {
            capturedVersion = version
        }
        // Loading runs outside the lock; a prepare or invalidate during it makes publishShelf
        // refuse, and prefetch returns without warming anything.
        val notebooks = loadNotebooks().sortedWith(SortComparator(4))

        if (!publishShelf(notebooks, capturedVersion)) {
            return
        }

        // Listing and deleting cache files is blocking I/O, so it runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            trimDiskCache()
        }

        // For widthDp 400: 400 - 63 = 337, column 168.5, cover 252.75, row 341.75; a
        // screenHeightPx of 2000 gives 1896 / 341.75 ≈ 5.55, ceil 6, times 2 = 12 notebooks
        // warmed.
        val contentWidthDp = widthDp.coerceAtMost(560f) - 63
        val availableWidthPx = contentWidthDp.coerceAtLeast(2f)
        val columnWidthPx = availableWidthPx / 2
        val coverHeightPx = columnWidthPx * 1.5f
        val rowHeightPx = coverHeightPx + 5 +
                31 +
                26 +
                27
        val visibleRows = (screenHeightPx - 104).coerceAtLeast(1f)
        val prefetchCount = ceil(visibleRows / rowHeightPx).toInt() * 2

        val prefetchCandidates = notebooks.take(prefetchCount)
        for (notebook in prefetchCandidates) {
            // Checked on each notebook so that cancellation, or a newer prepare or invalidate,
            // stops the warming midway.
            coroutineContext.ensureActive()
            val currentVersion: Long
            synchronized(lock) {
                currentVersion = version
            }
            if (currentVersion != capturedVersion) return

            val resources = appContext.resources
            val columnCount = computeColumns(widthDp)
            getBitmap2(resources, notebook, columnCount) ?: imageStore.getOrLoadBitmap(resources, notebook, columnCount)
        }
    }

    /**
     * Returns the cover drawable of this shelf notebook together with its rendered page bitmaps.
     */
    suspend fun loadEntry(resources: Resources, notebook: Notebook): PreparedCover {
        // Uses the icon size as the width, so cacheKey equals what keyFor computes for memory
        // lookups.
        val columnCount = DiaryFileUtils.getIconSize(appContext)
        val cacheKey = buildKey(notebook, columnCount)

        synchronized(lock) {
            keyIndex[notebook.id] = cacheKey
        }

        // A readable, matching disk file is reused; otherwise the artwork is rendered and written
        // back. With a null cacheDir, nothing is read or written.
        val data = withContext(Dispatchers.IO) {
            val diskFile = cacheDir?.let { dir -> File(dir, "$cacheKey.cover") }
            diskFile?.takeIf { file -> file.exists() }?.let { file ->
                readDiskPayload(file, cacheKey, columnCount)
            } ?: buildPayload(appContext, notebook, columnCount).also { payload ->
                if (diskFile != null) writeDiskPayload(diskFile, cacheKey, payload)
            }
        }

        // A memory-cached drawable takes precedence over one built from the payload image; front
        // and clasp come from the payload.
        return PreparedCover(
            drawable = getMemoryCached(resources, notebook) ?: CoinBitmapDrawable(
                resources,
                data.image,
                data.coin,
                RectF(data.coinFrame),
            ),
            front = data.front,
            clasp = data.clasp,
        )
    }

    /**
     * Pixel width of a shelf cover for a screen of the given width in dp.
     */
    fun computeColumns(screenDp: Float): Int {
        val contentWidthDp = screenDp
            .coerceAtMost(560f) - 63
        val availableWidthDp = contentWidthDp.coerceAtLeast(2f)
        val defaultCards = (availableWidthDp / 2).toDouble()
        val preferred = (defaultCards - 10).coerceAtLeast(0.0)
        val fit = ceil(
            min(preferred, defaultCards / 1.0571428571428572) * appContext.resources.displayMetrics.density,
        ).toInt().coerceAtLeast(1)
        return fit + 2
    }

    internal fun writeDiskPayload(
        file: File,
        cacheKey: String,
        payload: CoverArtworkPayload,
    ) {
        // Requires a cacheDir and creates it when missing; otherwise check throws
        // IllegalStateException.
        val directory = requireNotNull(cacheDir)
        check(directory.isDirectory || directory.mkdirs())

        val atomicFile = AtomicFile(file)
        // finishWrite commits only once everything is written; on any exception, failWrite
        // discards the partial output and the exception is rethrown.
        val stream = atomicFile.startWrite()
        try {
            val output = DataOutputStream(stream)
            // Layout: UTF key, the four coinFrame floats, then for image, coin, front and clasp an
            // int length followed by PNG bytes; readDiskPayload reads in this same order.
            output.writeUTF(cacheKey)
            output.writeFloat(payload.coinFrame.left)
            output.writeFloat(payload.coinFrame.top)
            output.writeFloat(payload.coinFrame.right)
            output.writeFloat(payload.coinFrame.bottom)
            listOf(payload.image, payload.coin, payload.front, payload.clasp).forEach { bitmap ->
                val imageBytes = ByteArrayOutputStream().use { bytes ->
                    check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes))
                    bytes.toByteArray()
                }
                output.writeInt(imageBytes.size)
                output.write(imageBytes)
            }
            output.flush()
            atomicFile.finishWrite(stream)
        } catch (exception: Exception) {
            atomicFile.failWrite(stream)
            throw exception
        }
    }

    /**
     * Deletes cover files in sorted order until their total size fits the disk budget.
     */
    internal fun trimDiskCache() {
        // A null cacheDir or an unreadable listing returns without trimming.
        val directory = cacheDir ?: return
        val cacheFiles = directory.listFiles()
            ?.filter { it.extension == "cover" }
            ?.sortedWith(SortComparator(5))
            ?: return
        // Only sizes of files actually deleted are subtracted; with 70 MiB of covers and a 64 MiB
        // budget, files are deleted in comparator order until the total is at most 64 MiB.
        var totalBytes = cacheFiles.sumOf { it.length() }
        for (file in cacheFiles) {
            if (totalBytes <= DISK_CACHE_BUDGET_BYTES) break
            val size = file.length()
            if (file.delete()) totalBytes -= size
        }
    }

    /**
     * Any failure, such as a foreign key, a bad frame, a bad bitmap length, an undecodable or
     * mis-sized bitmap or a truncated file, deletes the file and returns null so loadEntry renders
     * again.
     */
    internal fun readDiskPayload(
        file: File,
        cacheKey: String,
        columnCount: Int,
    ): CoverArtworkPayload? {
        return try {
            val payload = DataInputStream(BufferedInputStream(FileInputStream(file), 8192)).use { input ->
                check(input.readUTF() == cacheKey)
                val coinFrame = RectF(
                    input.readFloat(),
                    input.readFloat(),
                    input.readFloat(),
                    input.readFloat(),
                )
                check(listOf(coinFrame.left, coinFrame.top, coinFrame.right, coinFrame.bottom).all { it.isFinite() })
                // The frame must be finite and have positive width and height.
                check(coinFrame.width() > 0f && coinFrame.height() > 0f)
                val payload = CoverArtworkPayload(
                    image = input.readBitmap(),
                    coin = input.readBitmap(),
                    coinFrame = coinFrame,
                    front = input.readBitmap(),
                    clasp = input.readBitmap(),
                )
                // image, front and clasp must be exactly columnCount wide; the coin is not
                // checked.
                check(
                    payload.image.width == columnCount &&
                            payload.front.width == columnCount &&
                            payload.clasp.width == columnCount,
                )
                payload
            }
            // The modification time is refreshed only after a fully valid read.
            file.setLastModified(System.currentTimeMillis())
            payload
        } catch (exception: Exception) {
            file.delete()
            null
        }
    }

    private fun DataInputStream.readBitmap(): Bitmap {
        val byteCount = readInt()
        // The length is bounded before allocating, so a corrupt length cannot request a huge
        // array; a failed decode becomes an exception through requireNotNull.
        check(byteCount in 1..MAX_ENCODED_BITMAP_BYTES)
        val bytes = ByteArray(byteCount).also { readFully(it) }
        return requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    /**
     * Cache key of this notebook at the current icon size.
     */
    private fun keyFor(notebook: Notebook): String {
        return buildKey(notebook, DiaryFileUtils.getIconSize(appContext))
    }

    /**
     * Memoized by CacheKey; otherwise builds a JSON array of a renderer tag, the width and the
     * cover style fields, so any change to a listed field yields a different source string before
     * digesting.
     */
    fun buildKey(
        notebook: Notebook,
        columnCount: Int,
    ): String {
        val cover = notebook.cover
        val styleSeed = cover.normalized()
        val coinSeed = notebook.pageOptions
        val imprintYear = styleSeed.resolvedImprintYear
        val cacheKey = CacheKey(cover, coinSeed.paperColor, imprintYear, columnCount)
        keyCache.get(cacheKey)?.let { return it }

        val digestSource = JSONArray(
            listOf(
                if (cover.colorway == "blush") "shelf-renderer-hd-7" else "shelf-renderer-hd-4",
                columnCount,
                cover.schemaVersion,
                cover.styleID,
                cover.colorway,
                cover.imprint,
                cover.ink,
                cover.coin,
                cover.coinColor,
                cover.stitchColor,
                cover.imprintYear,
                styleSeed.resolvedImprintYear,
                coinSeed.paperColor,
            ),
        ).toString()

        val digest = androidx.work.impl.model.f.m(digestSource)
        keyCache.put(cacheKey, digest)
        return digest
    }

    /**
     * Renders the shelf artwork of [notebook] at [columnCount] pixels wide: the closed cover
     * without its coin, the coin and where it sits on the cover, and the front and clasp views.
     */
    private fun buildPayload(context: Context, notebook: Notebook, columnCount: Int): CoverArtworkPayload {
        // A fresh renderer per call; clearCaches in finally runs even when rendering throws.
        val renderer = CoverRenderer(NotebookStyle(context))
        try {
            val style = notebook.cover.normalized()
            val paperColor = notebook.pageOptions.paperColor
            val image = CoverRenderer.renderClosedCover(renderer, style, paperColor, columnCount, 4)
            return CoverArtworkPayload(
                image = image,
                coin = renderer.getCoinBitmap(style.coin, style.coinColor),
                coinFrame = RectF(ColorResolver.fitRect(Rect(0, 0, image.width, image.height), image.width, image.height)),
                front = renderer.renderCover(style, paperColor, "front", false, columnCount),
                clasp = renderer.renderCover(style, paperColor, "clasp", false, columnCount),
            )
        } finally {
            renderer.clearCaches()
        }
    }

    /**
     * Replaces the list and rebuilds keyIndex only if no prepare or invalidate happened since
     * capturedVersion was read; otherwise leaves state alone and returns false.
     */
    fun publishShelf(
        items: List<Notebook>,
        capturedVersion: Long,
    ): Boolean {
        synchronized(lock) {
            if (version == capturedVersion) {
                shelfItems = items.sortedWith(SortComparator(6)).toList()
                // Cleared first so ids of notebooks no longer on the shelf do not linger.
                keyIndex.clear()
                items.forEach { notebook ->
                    keyIndex[notebook.id] = keyFor(notebook)
                }
                return true
            }
        }
        return false
    }

    companion object {
        const val TAG = "NotebookShelfCache"
        /**
         * 64 MiB in total for ".cover" files.
         */
        private const val DISK_CACHE_BUDGET_BYTES = 64L * 1024 * 1024
        /**
         * 32 MiB limit per encoded bitmap read back from disk.
         */
        private const val MAX_ENCODED_BITMAP_BYTES = 32 * 1024 * 1024
    }
}

/** Memo key of a shelf cover digest: the cover, the paper colour, the imprint year and the width. */
private data class CacheKey(
    val cover: CoverStyle,
    val paperColor: String,
    val imprintYear: Int,
    val columnCount: Int,
)

/** The shelf artwork of one notebook as it is kept in a ".cover" file. */
internal class CoverArtworkPayload(
    val image: Bitmap,
    val coin: Bitmap,
    val coinFrame: RectF,
    val front: Bitmap,
    val clasp: Bitmap,
)
