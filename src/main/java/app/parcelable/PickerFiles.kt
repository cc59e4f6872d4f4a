/*
 * Copies picked media streams under a byte cap, sniffs image and video types from leading bytes,
 * reads nullable cursor columns and tracks cache files so camera captures can be deleted later.
 * copyWithLimit wraps read and write failures in MediaResourceException tagged with the stage and
 * the bytes counted so far. Files are stored in canonical form, so entries added by trackFile
 * match the ones deleteCapturedFiles removes. Both of those methods lock on this object.
 */
package app.parcelable

import android.database.Cursor
import errors.rethrowMediaPickerResultBoundaryCancellation
import android.content.Context
import dev.mediapicker.kit.MediaResourceException
import dev.mediapicker.kit.MediaSizeLimitException
import dev.mediapicker.kit.PickerResult
import dev.mediapicker.kit.PickerSource
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection
import java.util.concurrent.CancellationException

internal object PickerFiles {
    private const val BUFFER_SIZE = 64 * 1024
    /**
     * Holds canonical paths only, so equal files produce one entry.
     */
    val cachedFiles: MutableSet<File> = linkedSetOf()
    private val fileNamePattern = Regex(
        pattern = "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.(jpg|mp4)$",
    )

    fun copyWithLimit(
        input: InputStream,
        output: OutputStream,
        maximumBytes: Long,
        writeStage: String,
    ): Long {
        // With a limit of 100 and 64-byte reads, the second read brings the count to 128 and
        // throws before that chunk is written, so the output keeps 64 bytes.
        require(maximumBytes > 0)
        val buffer = ByteArray(BUFFER_SIZE)
        var copiedBytes = 0L
        while (true) {
            // Plain cancellation propagates unchanged, while other failures go through
            // rethrowMediaPickerResultBoundaryCancellation before being wrapped.
            val read = try {
                input.read(buffer)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                rethrowMediaPickerResultBoundaryCancellation(throwable)
                throw MediaResourceException("source.read", throwable, copiedBytes)
            }
            if (read < 0) break
            copiedBytes += read.toLong()
            // The check comes before the write, so output never receives more than maximumBytes.
            if (copiedBytes > maximumBytes) {
                throw MediaSizeLimitException(maximumBytes, copiedBytes)
            }
            try {
                output.write(buffer, 0, read)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                rethrowMediaPickerResultBoundaryCancellation(throwable)
                throw MediaResourceException(writeStage, throwable, copiedBytes)
            }
        }
        // A source that ends at once counts as a read failure, not a successful empty copy.
        if (copiedBytes == 0L) {
            throw MediaResourceException(
                operation = "source.read",
                cause = IOException("Empty selected resource"),
                bytesRead = 0L,
            )
        }
        return copiedBytes
    }

    fun detectMimeType(input: BufferedInputStream): String? {
        val header = ByteArray(12)
        // The mark covers the 12 header bytes, so reset returns the stream to its start for the
        // later guess.
        input.mark(header.size)
        var offset = 0
        while (offset < header.size) {
            val read = input.read(header, offset, header.size - offset)
            if (read < 0) break
            offset += read
        }
        input.reset()
        // Short inputs skip both header checks and rely only on URLConnection's guess.
        if (offset >= header.size &&
            String(header, 0, 4, Charsets.UTF_8) == "RIFF" &&
            String(header, 8, 4, Charsets.UTF_8) == "WEBP"
        ) {
            return "image/webp"
        }
        return URLConnection.guessContentTypeFromStream(input)
            ?: if (
                offset >= header.size &&
                String(header, 4, 4, Charsets.UTF_8) == "ftyp"
            ) {
                // The four bytes after "ftyp" are the brand: "avif" yields image/avif and "mif1"
                // yields image/heif.
                when (String(header, 8, 4, Charsets.UTF_8)) {
                    "avif", "avis" -> "image/avif"
                    "heic", "heix", "hevc", "hevx", "mif1", "msf1" -> {
                        "image/heif"
                    }
                    else -> null
                }
            } else {
                null
            }
    }

    fun getColumnString(cursor: Cursor, name: String): String? {
        val index = cursor.getColumnIndex(name)
        // Returns null when the column is absent or holds SQL NULL.
        return if (index < 0 || cursor.isNull(index)) null else cursor.getString(index)
    }

    @Synchronized
    fun trackFile(file: File) {
        cachedFiles.add(file.canonicalFile)
    }

    @Synchronized
    fun deleteCapturedFiles(context: Context, result: PickerResult) {
        // Results from other sources are left alone.
        if (result.source != PickerSource.CAMERA) return
        for (item in result.items) {
            val uri = item.uri
            // Only URIs on this app's capture authority whose path is exactly "capture/<name>" are
            // eligible.
            if (uri.authority != context.packageName + ".mediapickerkit.files" ||
                uri.pathSegments.size != 2 ||
                uri.pathSegments[0] != "capture"
            ) {
                continue
            }
            val captureDirectory = File(context.cacheDir, "mediapickerkit/capture")
            val fileName = uri.lastPathSegment ?: continue
            val file = File(captureDirectory, fileName)
            // Only delete files that really resolve inside the capture directory.
            if (captureDirectory.canonicalFile !=
                File(context.cacheDir.canonicalFile, "mediapickerkit/capture") ||
                file.canonicalFile != File(captureDirectory.canonicalFile, file.name)
            ) {
                continue
            }
            // The finally block removes the tracking entry even if delete throws.
            try {
                file.delete()
            } finally {
                cachedFiles.remove(file.canonicalFile)
            }
        }
    }
}
