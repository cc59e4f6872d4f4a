/*
 * Deletes cover files in the cache directory whose names are not built from the current key index.
 * The cache's mutex is held for the whole pass, its lock only while the name set is built.
 */
package app.notebook.ui

import androidx.work.impl.model.f
import kotlinx.coroutines.sync.withLock

/** Deletes cached covers that no longer match any indexed entry. */
object CoverCacheCleaner {
    suspend fun trim(cache: ShelfCache): Unit? =
        cache.scope.withLock {
            val referenced = synchronized(cache.lock) {
                cache.keyIndex.map { (id, revision) ->
                    "${f.m(id)}-$revision.cover"
                }.toSet()
            }
            // With no cache directory the result is null and no files are touched. Otherwise it is
            // Unit, or null if the listing fails.
            val directory = cache.cacheDir ?: return@withLock null
            directory.listFiles()
                ?.filter { it.isFile && it.extension == "cover" && it.name !in referenced }
                ?.forEach { it.delete() }
        }
}
