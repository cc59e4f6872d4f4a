/*
 * Builds the shelf artwork for one notebook at one width and key, serialized on the shelf cache's
 * mutex. It reuses a disk payload when one can be read, and otherwise renders the cover, front and
 * clasp images. It publishes the result to the memory and disk caches only while the cache's key
 * index still maps the book to this key.
 */
package app.notebook.ui

import android.graphics.RectF
import android.util.Log
import androidx.work.impl.model.f
import app.bridge2.DataHolder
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
    internal suspend operator fun invoke(scope: CoroutineScope): CoverArtworkPayload = shelfCache.scope.withLock {
        coroutineContext.ensureActive()
        val book = initialBook
        // Disk entries are named from the book id followed by the key, so one book can have one
        // file for each key.
        val file = shelfCache.cacheDir?.resolve("${f.m(book.id)}-$key.cover")

        val cachedEntry = file?.let { shelfCache.readDiskPayload(it, key, size) }

        // Rendering happens when there is no cache directory or when readDiskPayload returns null.
        val entry = if (file != null && cachedEntry != null) {
            cachedEntry
        } else {
            val renderer = CoverRenderer(NotebookStyle(shelfCache.appContext))
            val sourceResources = shelfCache.appContext.resources
            // A drawable from the image store is reused only if its bitmap already has the
            // requested width; otherwise the cover is rendered again.
            val drawable = shelfCache.imageStore.getCachedEntry(DataHolder.createCacheKey(book, size))
                ?.let { DataHolder.copyDrawable(it, sourceResources) }
                ?.takeIf { it.bitmap.width == size }
                ?: CoverRenderer.createCoverDrawable(
                    renderer = renderer,
                    resources = shelfCache.appContext.resources,
                    requested = book.cover,
                    paperColor = book.pageOptions.paperColor,
                    widthPx = size
                )
            // The renderer is created for each call, and its caches are cleared once the payload
            // is built.
            CoverArtworkPayload(
                image = drawable.bitmap,
                coin = drawable.coinBitmap,
                coinFrame = RectF(drawable.coinBounds),
                front = renderer.renderCover(book.cover, book.pageOptions.paperColor, "front", false, size),
                clasp = renderer.renderCover(book.cover, book.pageOptions.paperColor, "clasp", false, size)
            ).also { renderer.clearCaches() }
        }

        coroutineContext.ensureActive()
        // If the book's key has changed meanwhile, the entry is still returned to the caller but
        // is not cached.
        val stillCurrent = synchronized(shelfCache.lock) { shelfCache.keyIndex[book.id] == key }
        if (!stillCurrent) return@withLock entry

        shelfCache.memoryCache.put(
            /* key = */ key,
            /* value = */ CoinBitmapDrawable(
                resources = shelfCache.appContext.resources,
                source = entry.image,
                coinBitmap = entry.coin,
                coinBounds = RectF(entry.coinFrame)
            )
        )

        if (file != null) {
            // Disk errors are logged and not rethrown, so the memory entry and the returned
            // payload are unaffected.
            try {
                if (!file.isFile) shelfCache.writeDiskPayload(file, key, entry)

                // Checked again after the disk write, which runs outside the lock, so that only
                // the current key's file removes the book's other files.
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
