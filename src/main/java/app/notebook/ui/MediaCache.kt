/*
 * Keeps the media files prepared for notebook entries in its own temporary directory and decodes
 * them into bitmaps on demand. prepareMedia resolves resources on the IO dispatcher through
 * MediaResourceResolver, which gets this cache. loadBitmap reads cachedFiles and keeps up to three
 * reader-size bitmaps in an access-ordered map. resolveEntries and retainResources then trim
 * entries and files to what is prepared.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.notebook.DiaryFileResolver
import android.media.ExifInterface
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.MediaMetadata
import notebook.NotebookEntry

class MediaCache(context: Context, local: Boolean = false) {
    /**
     * A random UUID gives each instance its own directory; check throws IllegalStateException if
     * it cannot be created.
     */
    val dir: File = File((if (local) ExportFileCleaner.workDir(context) else context.cacheDir), "NotebookMedia-${UUID.randomUUID()}").also {
        check(it.mkdirs())
    }
    val filesById = mutableMapOf<String, File>()

    /** Resource ID to its prepared media file. */
    val cachedFiles = ConcurrentHashMap<String, File>()
    /**
     * Access order is on, so the first key is always the least recently used, which the trimming
     * in loadBitmap relies on.
     */
    val bitmaps = LinkedHashMap<String, Bitmap>(4, 0.75f, true)
    val resourceMap = mutableMapOf<String, MediaMetadata>()

    val entries = mutableListOf<String>()

    fun clear() {
        cachedFiles.clear()
        synchronized(bitmaps) { bitmaps.clear() }
        dir.deleteRecursively()
    }

    suspend fun loadWithDefaults(entries: List<NotebookEntry>, session: DiaryFileResolver) = prepareMedia(entries, session, fileBased = false)

    suspend fun prepareMedia(entries: List<NotebookEntry>, session: DiaryFileResolver, fileBased: Boolean) {
        withContext(Dispatchers.IO) {
            MediaResourceResolver(entries, fileBased, session, this@MediaCache).resolve(this)
        }
    }

    fun loadBitmap(targetSide: Int, id: String): Bitmap? {
        val file = cachedFiles[id] ?: return null
        val path = file.path

        // Only bitmaps decoded at the reader size (1600) are cached.
        synchronized(bitmaps) {
            // A recycled bitmap is skipped and decoded again.
            bitmaps[path]?.takeIf { targetSide == 1600 && !it.isRecycled }?.let { return it }
        }

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)

        var sampleSize = 1
        // Halves until the long side fits: a 5000x3000 image at 1600 stops at sampleSize 4, giving
        // 1250. If the bounds cannot be read, the sizes are negative and it stays 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > targetSide) sampleSize *= 2

        var bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return null
        
        val matrix = Matrix()
        // EXIF orientation, 1 (normal) when it cannot be read.
        val orientation = try { ExifInterface(file.path).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, 1
        ) } catch (e: IOException) { 1 }
        // Flip values 2 and 4 scale, 3, 6 and 8 rotate, and 5 and 7 rotate then mirror; 1 and
        // unknown values leave the matrix identity.
        when (orientation) {
            2 -> { matrix.setScale(-1f, 1f) }
            4 -> { matrix.setScale(1f, -1f) }
            6 -> { matrix.setRotate(90f) }
            3 -> { matrix.setRotate(180f) }
            8 -> { matrix.setRotate(-90f) }
            5 -> { matrix.setRotate(90f); matrix.postScale(-1f, 1f) }
            7 -> { matrix.setRotate(90f); matrix.postScale(1f, -1f) }
        }
        if (!matrix.isIdentity) {
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // createBitmap can return the same instance, which must not be recycled.
            if (rotated != bitmap) bitmap.recycle()
            bitmap = rotated
        }
        if (targetSide != 1600) return bitmap
        return synchronized(bitmaps) {
            bitmaps[path] = bitmap
            // Evicts least recently used entries so at most three bitmaps stay cached.
            while (bitmaps.size > 3) bitmaps.remove(bitmaps.keys.first())
            bitmap
        }
    }

    // Drops media blocks whose file is not prepared and gives every remaining block an ID, by default "<entry id>:<original index>".
    fun resolveEntries(entry: NotebookEntry): NotebookEntry {
        val resolved = entry.blocks.mapIndexedNotNull { index, block ->
            if (block.isMedia && block.resourceID?.let(cachedFiles::get) == null) null
            else block.withBlockId(block.id ?: "${entry.id}:$index")
        }
        return entry.copy(blocks = resolved)
    }

    // Drops files, metadata and cached IDs for resources outside resourceIDs; only files inside dir are deleted.
    fun retainResources(resourceIDs: Set<String>) {
        // A resource whose metadata names a poster keeps the poster's file rather than one under
        // its own ID.
        val owned = resourceIDs.mapTo(mutableSetOf()) { id -> resourceMap[id]?.posterResourceID ?: id }
        filesById.keys.filterNot(owned::contains).forEach { id ->
            filesById.remove(id)?.takeIf { it.parentFile == dir }?.delete()
        }
        resourceMap.keys.retainAll(resourceIDs)
        entries.retainAll(resourceIDs)
        cachedFiles.keys.retainAll(resourceIDs)
    }
}
