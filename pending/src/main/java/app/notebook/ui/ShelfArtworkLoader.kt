package app.notebook.ui

import android.graphics.RectF
import android.util.Log
import androidx.work.impl.model.f
import dev.obtafen.ui.CoverRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import notebook.Notebook
import kotlin.coroutines.coroutineContext

class ShelfArtworkLoader(
    private val shelfCache: ShelfCache,
    private val initialBook: Notebook,
    private val key: String,
    private val size: Int
) {
    /**
     * The whole load runs under shelfCache.scope's mutex, so loads sharing this cache run one at a
     * time.
     */
    suspend operator fun invoke(scope: CoroutineScope): CacheEntry = shelfCache.scope.withLock {
        coroutineContext.ensureActive()
        val book = initialBook
        // When cacheDir is null, nothing is read from or written to disk.
        val file = shelfCache.cacheDir?.resolve("${f.m(book.id)}-$key.cover")

        val cachedEntry = file?.let { shelfCache.readEntry(it, key, size) }

        val entry = if (file != null && cachedEntry != null) {
            cachedEntry
        } else {
            val renderer = CoverRenderer(CoverRenderContext(shelfCache.appContext))
            val sourceResources = shelfCache.appContext.resources
            // A disk-store drawable is reused only if its bitmap width equals size; otherwise a
            // fresh cover is rendered.
            val drawable = shelfCache.diskStore.getCachedEntry(shelfCache.diskStore.resolveCacheKey(book, size))
                ?.let { shelfCache.diskStore.copyDrawable(it, sourceResources) }
                ?.takeIf { it.bitmap.width == size }
                ?: renderer.createCoverDrawable(
                    resources = shelfCache.appContext.resources,
                    style = book.cover,
                    name = book.pageOptions.name,
                    targetWidth = size
                )
            CacheEntry(
                image = drawable.bitmap,
                coin = drawable.coinBitmap,
                coinFrame = RectF(drawable.coinBounds),
                front = renderer.renderCover(book.cover, book.pageOptions.name, "front", false, size),
                clasp = renderer.renderSurface(book.cover, "clasp", size)
            ).also { renderer.clearCaches() }
        }

        coroutineContext.ensureActive()
        // If the book's current key changed during rendering, the entry is still returned but
        // never stored in memory or on disk, so an outdated cover cannot replace the current one.
        val stillCurrent = synchronized(shelfCache.lock) { shelfCache.keyIndex[book.id] == key }
        if (!stillCurrent) return@withLock entry

        shelfCache.memoryBudget.put(
            /* key = */ key,
            /* value = */ CoverDrawable(
                resources = shelfCache.appContext.resources,
                bitmap = entry.image,
                coinBitmap = entry.coin,
                coinBounds = RectF(entry.coinFrame)
            )
        )

        if (file != null) {
            try {
                // An existing file for this key is not rewritten.
                if (!file.isFile) shelfCache.writeEntry(file, key, entry)

                // Checked again because the key can change while the file is written; older cover
                // files are deleted only if this key is still current.
                val activationStillCurrent = synchronized(shelfCache.lock) {
                    shelfCache.keyIndex[book.id] == key
                }
                if (activationStillCurrent) {
                    // Remove the book's other cover files.
                    val ownPrefix = "${f.m(book.id)}-"
                    shelfCache.cacheDir?.listFiles()
                        .orEmpty()
                        .filter { it.name.startsWith(ownPrefix) && it != file }
                        .forEach { it.delete() }
                }
                shelfCache.trimDiskCache()
            } catch (e: Exception) {
                Log.w("NotebookShelfCache", "Shelf artwork could not be cached on disk", e)
            }
        }
        entry
    }
}
