/*
 * Copies each picked media item from its content URI into a fresh directory under the app cache
 * and builds LocalMedia records from the copies. For each item, stage() asks the provider for a
 * name, size and dates, settles a provisional MIME type and copies the bytes under a size limit.
 * It then detects the type again from the cached copy and rejects unsupported, oversized or GIF
 * content. Progress goes into the shared Ref holders (phase, item number, MIME, size) and the
 * entries map, so code holding the same objects can tell which item and phase were active when an
 * exception escapes. Items run in order, and the first thrown failure ends the run.
 */
package app.teltador

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Process
import android.util.Log
import android.webkit.MimeTypeMap
import app.channel.ChannelMedia
import app.parcelable.PickerFiles
import app.util.rethrowIfFatal
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.picker.TeltaDorProblem
import com.luck.picture.lib.entity.LocalMedia
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.MediaResourceException
import dev.mediapicker.kit.MediaSizeLimitException
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import dev.mediapicker.kit.SelectedMedia
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the state of one staging run. The Ref parameters are mutable holders owned by the caller
 * and written here as side outputs, and entries receives one TeltaDorItemContext per one-based
 * item number. Items are read from selection, but the session kind and source come from
 * pickerResult.
 */
internal class MediaStagingJob(
    private val scope:        CoroutineScope,
    private val host:         TeltaDorController,
    private val stagingDir:   Ref.ObjectRef<File?>,
    private val selection:    PickerResult,
    private val stage:        Ref.ObjectRef<String>,
    private val itemIndex:    Ref.ObjectRef<Int?>,
    private val mimeRef:      Ref.ObjectRef<String?>,
    private val sizeRef:      Ref.ObjectRef<Long?>,
    private val entries:      MutableMap<Int, TeltaDorItemContext>,
    private val pickerResult: PickerResult,
    private val pickedList:   List<SelectedMedia>,
    private val settings:     TeltaDorSession,
    private val request:      PickerRequest,
    private val warnings:     Ref.ObjectRef<MutableList<TeltaDorWarning>?>,
    private val flagRef:      Ref.BooleanRef,
    private val scratch:      Ref.ObjectRef<ByteArray?>,
    private val dateTakenByUri: MutableMap<String, Long>
) {
    /**
     * Returns one LocalMedia per entry of selection.items, in the same order. Each item passes
     * through the phases metadata, cache.open, copy and format, and stage.element names the phase
     * before its work starts. Metadata lookups only produce warnings, while failures in opening,
     * copying or validating are thrown.
     */
    suspend fun stage(): List<LocalMedia> {
        val cacheDir = host.activity.cacheDir
        // Creation and registration happen while holding the lock on TempFiles, the same object
        // whose stagedDirectories set receives the new directory.
        val dir = synchronized(TempFiles) {
            val root = File(cacheDir, "channel-picker")
            // Throws IllegalStateException unless the root resolves to exactly
            // cacheDir/channel-picker after canonicalization, for example if the path is a
            // symbolic link pointing elsewhere.
            check(root.canonicalFile == File(cacheDir.canonicalFile, "channel-picker"))
            val created = File(root, UUID.randomUUID().toString())
            // With a random UUID name, each run gets its own directory; if mkdirs returns false,
            // the check throws.
            check(created.mkdirs())
            TempFiles.stagedDirectories.add(created.canonicalFile)
            created
        }
        // Published before any item is copied, so the caller can find the directory even if
        // staging fails partway.
        stagingDir.element = dir
        // One set for the whole run, passed to every addWarning call, so all items share it.
        val reportedWarnings = LinkedHashSet<String>()
        val results = mutableListOf<LocalMedia>()
        for ((index, media) in selection.items.withIndex()) {
            val itemNumber = index + 1
            // The MIME and size holders are cleared for each item, so values from the previous
            // item are not reported against this one.
            stage.element = "metadata"
            itemIndex.element = itemNumber
            mimeRef.element = null
            sizeRef.element = null
            // Yields granted when this process holds a read grant on the URI, not_observed when it
            // does not, and unknown when the check itself throws.
            val uriPermission = runCatching {
                if (host.activity.checkUriPermission(
                        media.uri,
                        Process.myPid(),
                        Process.myUid(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    ) == PackageManager.PERMISSION_GRANTED
                ) "granted" else "not_observed"
            }.getOrDefault("unknown")
            // First version of the item context, keyed by itemNumber; later steps replace it with
            // modified copies.
            entries[itemNumber] = TeltaDorItemContext(
                index         = itemNumber,
                provider      = media.uri.authority,
                persistable   = media.isPersistable,
                hasMimeType   = media.mimeType != null,
                uriReadGrant  = uriPermission
            )
            // Passes metadata failures to addWarning with the zero-based index and a phase label,
            // so a failed query or type lookup is recorded while staging of the item continues.
            val onMetadataWarning: (String, Exception) -> Unit = { phase, problem ->
                addWarning(
                    pickedList, reportedWarnings, host, index, settings, pickerResult,
                    request, warnings, entries, flagRef, scratch, phase, problem
                )
            }

            // These defaults remain when the query fails or returns no cursor or row: the name
            // stays selected, and the size and dates stay null.
            var displayName: String = "selected"
            var reportedSize: Long? = null
            var takenAt: Long? = null
            var addedAt:    Long? = null

            try {
                host.activity.contentResolver
                    .query(media.uri, null, null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            PickerFiles.getColumnString(cursor, "_display_name")?.let { displayName = it }
                            // Non-numeric or negative sizes become null, while 0 is kept.
                            reportedSize = PickerFiles.getColumnString(cursor, "_size")
                                ?.toLongOrNull()
                                ?.takeIf { it >= 0L }
                            // Both spellings of the date-taken column are tried. Values of zero or
                            // below count as missing, as they do for date_added.
                            takenAt = (PickerFiles.getColumnString(cursor, "date_taken")
                                ?: PickerFiles.getColumnString(cursor, "datetaken"))
                                ?.toLongOrNull()
                                ?.takeIf { it > 0L }
                            addedAt = PickerFiles.getColumnString(cursor, "date_added")
                                ?.toLongOrNull()
                                ?.takeIf { it > 0L }
                        }
                    }
            } catch (problem: CancellationException) {
                // Cancellation is rethrown before the general handler turns other exceptions into
                // warnings.
                throw problem
            } catch (problem: Exception) {
                onMetadataWarning("metadata.query", problem)
            }

            val providerType = try {
                host.activity.contentResolver.getType(media.uri)
            } catch (problem: CancellationException) {
                throw problem
            } catch (problem: Exception) {
                onMetadataWarning("metadata.type", problem)
                null
            }
            // Parameters after a semicolon are cut and the rest is lowercased, so "image/JPEG;
            // q=1" becomes image/jpeg.
            val providerMime = providerType
                ?.substringBefore(';')
                ?.trim()
                ?.lowercase(Locale.ROOT)
            // A provider answer of application/octet-stream counts as no answer, so the file
            // extension can decide.
            val provenance = when {
                !providerMime.isNullOrBlank() && providerMime != "application/octet-stream" -> providerMime
                else -> null
            }
            val inferredName = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(displayName.substringAfterLast('.', "").lowercase(Locale.ROOT))
            // Precedence is provider type, then extension, then application/octet-stream;
            // mimeProvenance records which one was used.
            val mime = provenance ?: inferredName ?: "application/octet-stream"
            val mimeProvenance = when {
                provenance != null -> "provider"
                inferredName != null -> "filename"
                else -> "unknown"
            }

            mimeRef.element  = mime
            sizeRef.element  = reportedSize
            // The content isn't read yet, so the limit is the one for an untyped resource.
            val untypedMime = "application/octet-stream"
            // The tested string is fixed to application/octet-stream, so the choice reduces to the
            // session kind: MediaKind.IMAGE gives 134,217,728 bytes and any other kind gives
            // 524,288,000.
            val provisionalLimit = if (
                untypedMime.startsWith("image/") ||
                (!untypedMime.startsWith("audio/") &&
                    !untypedMime.startsWith("video/") &&
                    pickerResult.kind == MediaKind.IMAGE)
            ) {
                134_217_728L
            } else {
                524_288_000L
            }
            // Stores the provider-side view before any bytes are read, so a failure during the
            // copy still leaves these values in entries.
            entries[itemNumber] = entries.getValue(itemNumber).copy(
                mime             = mime,
                reportedBytes    = reportedSize,
                limitBytes       = provisionalLimit,
                reportedMime     = providerMime,
                mimeOrigin       = mimeProvenance
            )

            val fallbackName = when {
                mime.startsWith("image/") -> "jpg"
                mime.startsWith("video/") -> "mp4"
                else -> "bin"
            }
            // Keeps only the last segment after either separator, caps it at 200 characters, and
            // replaces blank, . or .. with a fallback. For example, a/b\.. reduces to .., which
            // becomes selected.bin for an unknown type.
            val safeFileName = displayName
                .substringAfterLast('/')
                .substringAfterLast('\\')
                .take(200)
                .takeIf { it.isNotBlank() && it != "." && it != ".." }
                ?: "selected.$fallbackName"

            stage.element = "cache.open"
            // Each item gets a subdirectory named by its zero-based index, so equal display names
            // from different items do not collide; if mkdir fails, the check throws.
            val itemDir = File(dir, index.toString())
            check(itemDir.mkdir())
            val cacheFile = File(itemDir, safeFileName)
            stage.element = "copy"
            var copiedBytes: Long? = null
            val sourceMime = try {
                val source = try {
                    // A null stream is turned into an IOException, so it surfaces like any other
                    // open failure, as MediaResourceException with phase source.open.
                    host.activity.contentResolver.openInputStream(media.uri)
                        ?: throw IOException("Unreadable selected resource")
                } catch (problem: CancellationException) {
                    throw problem
                } catch (problem: Throwable) {
                    rethrowIfFatal(problem)
                    throw MediaResourceException("source.open", problem)
                }
                val input = when (source) {
                    is BufferedInputStream -> source
                    else -> source.buffered()
                }
                input.use { stream ->
                    val detected = try {
                        PickerFiles.detectMimeType(stream)
                    } catch (problem: CancellationException) {
                        throw problem
                    } catch (problem: Throwable) {
                        rethrowIfFatal(problem)
                        throw MediaResourceException("source.read", problem, 0L)
                    }
                    // Because the smaller of the two values is taken, a detected type can only
                    // lower the provisional limit and never raise it.
                    var byteLimit = provisionalLimit
                    if (detected != null) {
                        byteLimit = minOf(
                            byteLimit,
                            limitForDetectedMime(mimeRef, entries, index, pickerResult, detected)
                        )
                    }
                    val output = try {
                        FileOutputStream(cacheFile)
                    } catch (problem: CancellationException) {
                        throw problem
                    } catch (problem: Throwable) {
                        rethrowIfFatal(problem)
                        throw MediaResourceException("cache.open", problem, 0L)
                    }
                    // The resource and size-limit exceptions from copyWithLimit pass through
                    // unchanged; other non-fatal errors are wrapped with phase cache.write.
                    copiedBytes = try {
                        output.use { destination ->
                            PickerFiles.copyWithLimit(stream, destination, byteLimit, "cache.write")
                        }
                    } catch (failure: CancellationException) {
                        throw failure
                    } catch (failure: MediaResourceException) {
                        throw failure
                    } catch (failure: MediaSizeLimitException) {
                        throw failure
                    } catch (failure: Throwable) {
                        rethrowIfFatal(failure)
                        throw MediaResourceException("cache.write", failure)
                    }
                    detected
                }
            } catch (failure: Throwable) {
                rethrowIfFatal(failure)
                // Any failure in opening, detecting or copying, including cancellation, deletes
                // the partly written cache file before the exception leaves, while itemDir
                // remains.
                cacheFile.delete()
                val bytesRead = copiedBytes
                if (bytesRead != null && failure !is CancellationException) {
                    throw MediaResourceException("source.read", failure, bytesRead)
                }
                throw failure
            }

            stage.element = "format"
            // Starting value for the container probe: the type detected from the stream, otherwise
            // the provisional one.
            var actualMime = sourceMime ?: mime
            // The cached copy is examined again from its first byte. If that finds nothing,
            // BitmapFactory with inJustDecodeBounds reads only the header to get an image type
            // without decoding pixels.
            val contentMime = cacheFile.inputStream().buffered().use { stream ->
                PickerFiles.detectMimeType(stream)
            } ?: run {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(cacheFile.path, bounds)
                bounds.outMimeType
                    ?.takeIf { it.startsWith("image/") }
                    ?: run {
                        // Last resort for non-image content: the retriever's container type
                        // replaces actualMime when it reports one; otherwise actualMime is
                        // returned unchanged.
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(cacheFile.path)
                            retriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_MIMETYPE
                            )?.let { actualMime = it }
                        } catch (ignored: Exception) {
                            // An unreadable container keeps the type known so far.
                        } finally {
                            retriever.release()
                        }
                        actualMime
                    }
            }
            mimeRef.element = contentMime
            sizeRef.element = cacheFile.length()
            val previous = entries.getValue(itemNumber)
            // The getValue calls run before the assignment, so they compare against the previous
            // mime. For example, provider image/jpeg with cached image/png gives cached_content,
            // while equal types keep provider or filename.
            entries[itemNumber] = previous.copy(
                mime = contentMime,
                observedBytes = cacheFile.length(),
                limitBytes = ChannelMedia.byteLimit(pickerResult.kind, contentMime),
                mimeOrigin = if (contentMime != entries.getValue(itemNumber).mime) {
                    "cached_content"
                } else {
                    entries.getValue(itemNumber).mimeOrigin
                }
            )
            // The type found in the content decides support, not the provider's claim, and the
            // exception carries phase format.
            if (!ChannelMedia.supportsSession(pickerResult.kind, contentMime)) {
                throw TeltaDorException(
                    problem = TeltaDorProblem.UNSUPPORTED_FORMAT,
                    phase   = stage.element,
                    actualMime = contentMime,
                    actualBytes = cacheFile.length()
                )
            }
            val byteLimit = ChannelMedia.byteLimit(pickerResult.kind, contentMime)
            // A file above the final limit for its type is rejected, even if the limit used during
            // the copy allowed it.
            if (cacheFile.length() > byteLimit) {
                throw MediaSizeLimitException(byteLimit, cacheFile.length())
            }
            // GIF content is rejected by its signature.
            cacheFile.inputStream().use { stream ->
                val header = ByteArray(6)
                // A file shorter than six bytes fails the length test and passes this check.
                if (stream.read(header) == header.size &&
                    header.decodeToString() in listOf("GIF87a", "GIF89a")
                ) {
                    throw TeltaDorException(
                        problem = TeltaDorProblem.UNSUPPORTED_FORMAT,
                        phase = stage.element,
                        actualMime = "image/gif"
                    )
                }
            }
            val exactBytes = cacheFile.length()
            val message = "staged source=${pickerResult.source} item=$itemNumber mime=$contentMime " +
                "bytes=$exactBytes limit=$byteLimit " +
                "authority=${media.uri.authority ?: "content"}"
            Log.i("TeltaDor", Thread.currentThread().name + ":" + message)

            // Only positive values are stored, keyed by the full URI string; items without a value
            // leave the map untouched.
            takenAt?.takeIf { it > 0L }?.let {
                dateTakenByUri[media.uri.toString()] = it
            }
            // For dateAddedTime, a date_taken of 5000 gives 5, and with no date_taken, date_added
            // is used as is, or 0 if it is missing too.
            val localMedia = LocalMedia().apply {
                // path keeps the content URI and sandboxPath points at the staged copy; fileName
                // is the provider's display name, which can differ from the sanitized name on
                // disk.
                path        = media.uri.toString()
                sandboxPath = cacheFile.absolutePath
                mimeType    = contentMime
                fileName    = displayName
                size        = cacheFile.length()
                // date_taken is in milliseconds, date_added in seconds.
                dateAddedTime = takenAt?.div(1000L)
                    ?: addedAt
                    ?: 0L
            }
            results += localMedia
        }
        // Reached only if every item was staged; all copies remain in the registered staging
        // directory.
        return results
    }
}
