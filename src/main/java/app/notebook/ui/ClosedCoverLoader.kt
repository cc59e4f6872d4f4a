/*
 * Produces the closed-cover drawable for a notebook by checking the in-memory cache, then PNG
 * files in an optional disk directory, and rendering only when neither holds a usable bitmap. The
 * whole lookup runs while holding the Mutex kept in the DataHolder, so calls sharing that holder
 * run one at a time. Disk files are named by a prefix built from the cover and paper settings plus
 * the bitmap width. A freshly rendered bitmap is written there and the directory is then trimmed
 * to a byte limit. The result pairs the cover with a coin bitmap, reused from a cached entry with
 * the same coin and coin color when one exists.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AtomicFile
import app.bridge2.DataHolder
import app.common.util.ColorResolver
import dev.obtafen.ui.CoverRenderer
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import notebook.Notebook
import org.json.JSONArray

class ClosedCoverLoader(
    val loader: DataHolder,
    val keyInput: RenderConfigKey,
    val specInput: Notebook,
) : suspend (CoroutineScope) -> BitmapDrawable? {

    override suspend fun invoke(scope: CoroutineScope): BitmapDrawable? {
        // These casts fix the holder's layout: first is the Context, second the optional cache
        // directory, third the Mutex, fourth the BitmapLruCache; any other layout throws
        // ClassCastException.
        val mutex = loader.third as Mutex
        val cache = loader.fourth as BitmapLruCache
        val context = loader.first as Context
        val disk = loader.second as File?
        mutex.lock()
        try {
                // Checked after acquiring the lock, since the wait may outlast the caller's
                // cancellation.
                coroutineContext.ensureActive()
                loader.getCachedEntry(keyInput)?.let { return it }
                val style = specInput.cover
                val pageOptions = specInput.pageOptions
                val json =
                  JSONArray(
                      listOf(
                          if (style.colorway == "blush") "closed-cover-v8" else "closed-cover-v5",
                          style.schemaVersion,
                          style.styleID,
                          style.colorway,
                          style.imprint,
                          style.ink,
                          style.coin,
                          style.coinColor,
                          style.stitchColor,
                          style.imprintYear,
                          keyInput.configuration.resolvedYear,
                          pageOptions.paperColor,
                        )
                  ).toString()
                // Every PNG for this cover is named prefix plus width, so changing any listed
                // field leads to different file names.
                val prefix = "${androidx.work.impl.model.f.m(json)}-"
                val targetWidth = keyInput.width
                // Keeps PNGs named with this prefix whose width suffix is at least the requested
                // width; with prefix "k-" and width 300, "k-256.png" is dropped and "k-512.png"
                // becomes (512, file).
                val regen = disk?.listFiles()
                      ?.mapNotNull { file ->
                        file.nameWithoutExtension
                          .takeIf { file.extension == "png" && it.startsWith(prefix) }
                          ?.substringAfter(prefix)
                          ?.toIntOrNull()
                          ?.takeIf { it >= targetWidth }
                          ?.let { width -> Pair(width, file) }
                      }
                      ?.sortedWith(SortComparator(1))
                // Candidates are tried in sorted order; a file that fails to decode or whose
                // decoded width differs from its name is deleted, and the first good one gets its
                // modified time refreshed.
                val cached =
                  regen
                      .orEmpty()
                      .firstNotNullOfOrNull { (width, file) ->
                        BitmapFactory.decodeFile(file.path)
                          ?.takeIf { it.width == width }
                          ?.also { file.setLastModified(System.currentTimeMillis()) }
                          ?: file.delete().let { null }
                      }
                // The renderer lives for this call only; the finally block clears its caches even
                // when rendering throws.
                val renderer = CoverRenderer(NotebookStyle(context))
                val drawable =
                  try {
                    val closed =
                      cached
                        ?: CoverRenderer.renderClosedCover(
                          renderer = renderer,
                          style = style,
                          paperColor = pageOptions.paperColor,
                          widthPx = targetWidth,
                          flags = 4,
                        )
                    // Looks for a coin bitmap in any in-memory entry whose normalized cover has
                    // the same coin and coin color, and only renders a new one when none matches.
                    val coin = style.normalized()
                    val coinBitmap =
                      cache
                        .snapshot()
                        .entries
                        .firstOrNull { (reference, _) ->
                          val normalized = (reference as RenderConfigKey).configuration.cover.normalized()
                          normalized.coin == coin.coin && normalized.coinColor == coin.coinColor
                        }
                        ?.let { (it.value as CoinBitmapDrawable).coinBitmap }
                        ?: renderer.getCoinBitmap(coin.coin, coin.coinColor)
                    CoinBitmapDrawable(
                      resources = context.resources,
                      source = closed,
                      coinBitmap = coinBitmap,
                      coinBounds = android.graphics.RectF(ColorResolver.fitRect(Rect(0, 0, closed.width, closed.height), closed.width, closed.height)),
                    )
                  } finally {
                    renderer.clearCaches()
                  }
                // A second check after the slow work, so a cancelled call leaves nothing in the
                // memory or disk cache.
                coroutineContext.ensureActive()
                // Keyed by the actual bitmap width, which can exceed the requested width: asking
                // for 300 with a 512-wide disk file stores the entry under 512.
                cache.put(RenderConfigKey(keyInput.configuration, drawable.bitmap.width), drawable)
                // Only freshly rendered bitmaps are written; a bitmap read from disk already has
                // its file.
                if (disk != null && cached == null) {
                  try {
                    disk.mkdirs()
                    val file = disk.resolve("$prefix${drawable.bitmap.width}.png")
                    val atomicFile = AtomicFile(file)
                    val stream = atomicFile.startWrite()
                    try {
                      // A false return from compress becomes IllegalStateException, so the partial
                      // write is rolled back through failWrite.
                      check(drawable.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream))
                      atomicFile.finishWrite(stream)
                    } catch (e: Exception) {
                      atomicFile.failWrite(stream)
                      throw e
                    }
                    // Deletes files in comparator order while the total exceeds the limit: at 18
                    // MiB, dropping a 1.5 MiB file leaves 16.5, so the next one goes too.
                    var used = disk.listFiles()?.sumOf { it.length() } ?: 0L
                    disk
                      .listFiles()
                      ?.filter { it.isFile }
                      ?.sortedWith(SortComparator(2))
                      ?.forEach { old ->
                        if (used > MAX_DISK_BYTES) {
                          val length = old.length()
                          if (old.delete()) {
                            used -= length
                          }
                        }
                      }
                  } catch (e: Exception) {
                    // Disk caching is best effort.
                  }
                }
                return drawable
        } finally {
          // Also runs on the early cache-hit return and on exceptions, so the mutex is always
          // released.
          mutex.unlock()
        }
    }

    companion object {
        /**
         * Compared with the summed byte length of all entries in the cache directory.
         */
        private const val MAX_DISK_BYTES = 16 * 1024 * 1024 // 16 MiB
    }
}
