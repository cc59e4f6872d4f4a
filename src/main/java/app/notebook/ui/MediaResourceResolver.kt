package app.notebook.ui

import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import app.notebook.DiaryFileResolver
import notebook.MediaMetadata
import notebook.ContentBlock
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import app.notebook.ui.MediaLayoutClassifier as EditSessionFlags
import notebook.ContentBlock as Block
import notebook.NotebookEntry

/** Resolves media metadata and bounded poster files for strict and lenient notebook models. */
internal class MediaResourceResolver(
    private val entries: List<NotebookEntry>,
    private val required: Boolean,
    private val resolver: DiaryFileResolver?,
    private val cache: MediaCache,
) {
    /**
     * Walks every entry's blocks in order and resolves media blocks one at a time, so an exception
     * from any block stops the walk and leaves later blocks unresolved while earlier results stay
     * in the cache.
     */
    suspend fun resolve(scope: CoroutineScope) {
        entries.forEach { entry ->
            entry.blocks.forEach { block ->
                if (!block.isMedia) return@forEach
                val resourceID = block.resourceID
                if (resourceID == null) {
                    // A media block with no resource ID throws when required is false and is
                    // skipped when required is true.
                    if (!required) error("media-resource-id-required")
                    return@forEach
                }
                resolveBlock(scope, block, resourceID)
            }
        }
    }

    /**
     * Fills cache.resourceMap for one resource ID and, on success, links its poster file in
     * cache.filesById and cache.cachedFiles; IDs whose poster step fails are added to
     * cache.entries and get no cachedFiles link.
     */
    private suspend fun resolveBlock(
        scope: CoroutineScope,
        block: Block,
        resourceID: String,
    ) {
        // Checks for cancellation before each block, so a cancelled scope stops between blocks.
        scope.coroutineContext.ensureActive()
        // Cached metadata wins; the provider is asked only on a miss, and any non-cancellation
        // failure there leaves metadata null.
        var metadata: MediaMetadata? = cache.resourceMap[resourceID]
        if (metadata == null && resolver != null) {
            metadata = try {
                withContext(Dispatchers.IO) { resolver.mediaMetadata(resourceID) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                null
            }
        }
        // The kind always comes from the block's own type, whatever the source reported.
        metadata = metadata?.copy(kind = block.kind.mediaKind())
        val cachedMetadata = cache.resourceMap[resourceID]
        if (cachedMetadata != null && metadata != null) {
            if (!required) {
                // When required is false, a second lookup whose size differs from the cached one
                // throws; when true, the cached value silently wins.
                require(cachedMetadata.width == metadata.width && cachedMetadata.height == metadata.height) { "conflicting-media-metadata:$resourceID" }
            } else {
                metadata = cachedMetadata
            }
        }
        val posterResourceID = metadata?.posterResourceID ?: resourceID
        try {
            val provider = requireNotNull(resolver) { "resource-provider-required:$resourceID" }
            // Looks up the poster in the cache first, then asks the provider for a file, and only
            // then copies its bytes into a randomly named file under cache.dir.
            val file = cache.filesById[posterResourceID]
                ?: withContext(Dispatchers.IO) { provider.mediaFileOrNull(posterResourceID) }
                ?: run {
                    val bytes = withContext(Dispatchers.IO) { provider.bytes(posterResourceID) }
                    // 64 MiB
                    require(bytes.size <= 67_108_864) { "resource-too-large-use-file-provider:$resourceID" }
                    File(cache.dir, UUID.randomUUID().toString()).also { it.writeBytes(bytes) }
                }
            // Decodes only the bounds, so no pixels are allocated; an unreadable file leaves
            // non-positive sizes and fails the require.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, options)
            require(options.outWidth > 0 && options.outHeight > 0) { "poster-unavailable:$resourceID" }
            val orientation = try {
                ExifInterface(file).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
            } catch (e: IOException) {
                ExifInterface.ORIENTATION_NORMAL
            }
            // EXIF orientations 5 through 8 (transpose, rotate 90, transverse, rotate 270) swap
            // the axes, so a 4000x3000 poster tagged 6 is treated as 3000x4000.
            val rotatedByExif = orientation in ExifInterface.ORIENTATION_TRANSPOSE until 9
            val imageWidth = if (rotatedByExif) options.outHeight else options.outWidth
            val imageHeight = if (rotatedByExif) options.outWidth else options.outHeight
            val fallback = metadata ?: MediaMetadata(imageWidth, imageHeight, block.kind.mediaKind())
            metadata = fallback
            // For example, metadata 1000x3000 against a 500x1520 poster gives a difference of
            // 20,000, and 100 times that exceeds 1,500,000, so it throws.
            if (EditSessionFlags.layoutClass(fallback) == "long") {
                // The poster's aspect ratio must match the metadata within 1%.
                require(100 * abs(fallback.height * imageWidth.toDouble() - fallback.width.toDouble() * imageHeight) <= fallback.height * imageWidth.toDouble()) {
                    "long-poster-aspect-mismatch:$resourceID"
                }
            }
            cache.filesById[posterResourceID] = file
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            // Missing metadata throws only when required is false and there is no resolver;
            // otherwise a 4x3 placeholder is used.
            if (metadata == null) {
                if (!required && resolver == null) {
                    throw IllegalArgumentException("media-not-ready:$resourceID", failure)
                }
                metadata = MediaMetadata(4, 3, block.kind.mediaKind())
            }
            cache.entries.add(resourceID)
            // With required set, any poster failure replaces even real metadata with the 4x3
            // placeholder.
            if (required) metadata = MediaMetadata(4, 3, block.kind.mediaKind())
        }
        // Metadata whose layout class is "not-ready" is rethrown when required is false, or
        // replaced by the 4x3 placeholder and marked failed when it is true.
        val resolved = try {
            val current = requireNotNull(metadata)
            require(EditSessionFlags.layoutClass(current) != "not-ready") { "media-not-ready:$resourceID" }
            current
        } catch (failure: Exception) {
            if (!required) throw failure
            cache.entries.add(resourceID)
            MediaMetadata(4, 3, block.kind.mediaKind())
        }
        cache.resourceMap[resourceID] = resolved
        // Failed IDs lose any earlier cachedFiles link; others point at the poster file stored
        // under their poster ID.
        if (resourceID in cache.entries) {
            cache.cachedFiles.remove(resourceID)
        } else {
            cache.filesById[cache.resourceMap[resourceID]?.posterResourceID ?: resourceID]?.let { file ->
                cache.cachedFiles[resourceID] = file
            }
        }
    }

    /** The block's content type (image, video, live photo, ...). */
    private val Block.kind: ContentBlock.Kind get() = type

    /**
     * Only VIDEO and LIVE map to their own kinds; every other block type maps to IMAGE.
     */
    private fun ContentBlock.Kind.mediaKind(): MediaMetadata.Kind = when (this) {
        ContentBlock.Kind.VIDEO -> MediaMetadata.Kind.VIDEO
        ContentBlock.Kind.LIVE -> MediaMetadata.Kind.LIVE
        else -> MediaMetadata.Kind.IMAGE
    }

}
