/*
 * Keeps mp4 recordings in an app-private directory and lists, deletes, copies or publishes them
 * into the shared video collection through MediaStore. Publishing inserts a pending row, copies
 * with a size check, then clears IS_PENDING. The row's Uri is stored in SharedPreferences under
 * the file name, so resolveGalleryUri can later reuse, finish or discard an earlier attempt. Each
 * method that takes a file requires it to sit directly inside getRecordingDir, and the shared
 * excludedPaths set hides files from listRecordings.
 */
package app.parcelable

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import dev.mediapicker.kit.MediaResourceException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object RecordedVideos {
    /**
     * Backed by a ConcurrentHashMap, so it can be changed from any thread; listRecordings compares
     * it against canonicalPath, so only canonical paths in it hide a file.
     */
    @JvmField
    val excludedPaths = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * 24 hours, which is 86,400,000 milliseconds.
     */
    @JvmField
    val retentionPeriodMillis = TimeUnit.HOURS.toMillis(24)

    @JvmStatic
    fun copyToDestination(
        context: Context,
        destination: Uri,
        file: File,
    ) {
        // Canonicalizing resolves ".." and symlinks, so a path such as recorded-video/../x.mp4
        // fails this check; an empty file fails it too, with IllegalArgumentException.
        require(file.canonicalFile.parentFile == getRecordingDir(context).canonicalFile && file.length() > 0L)
        // Captured before copying; the byte count copied must match it exactly.
        val expectedSize = file.length()
        val output = try {
            context.contentResolver.openOutputStream(destination, "w")
                ?: throw IOException("Cannot save recorded video")
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so the generic catch below cannot wrap it.
            throw e
        } catch (e: Exception) {
            // The stage tag tells callers whether opening the destination, opening the source or
            // writing failed.
            throw MediaResourceException("export.open", e)
        }
        try {
            output.use { stream ->
                val input = try {
                    FileInputStream(file)
                } catch (e: Exception) {
                    throw MediaResourceException("source.open", e)
                }
                input.use {
                    // Long.MAX_VALUE leaves the limit effectively unbounded, so completeness is
                    // decided by the size comparison below.
                    val copiedSize = PickerFiles.copyWithLimit(
                        input = it,
                        output = stream,
                        maximumBytes = Long.MAX_VALUE,
                        writeStage = "export.write",
                    )
                    // A short copy, or a file that changed size during copying, ends up wrapped by
                    // the outer catch as "export.write".
                    if (copiedSize != expectedSize) throw IOException("Incomplete recorded video")
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: MediaResourceException) {
            // Already tagged, e.g. "source.open", so it is rethrown instead of being relabeled
            // "export.write".
            throw e
        } catch (e: Exception) {
            throw MediaResourceException("export.write", e)
        }
    }

    @JvmStatic
    fun deleteRecording(
        context: Context,
        file: File,
    ) {
        require(file.canonicalFile.parentFile == getRecordingDir(context).canonicalFile)
        // The stored gallery Uri is forgotten only when the file was really deleted.
        if (!file.delete()) return
        context.getSharedPreferences(
            "mediapickerkit.recorded-video-publications",
            Context.MODE_PRIVATE
        )
            .edit()
            .remove(file.name)
            .apply()
    }

    @JvmStatic
    fun listRecordings(context: Context): List<File> =
        getRecordingDir(context).listFiles().orEmpty()
            .filter {
                // listFiles returns null for a missing directory, which orEmpty turns into an
                // empty list; the survivors are sorted newest first by lastModified.
                it.isFile && it.extension == "mp4" && it.length() > 0L &&
                        it.canonicalPath !in excludedPaths
            }
            .sortedWith(compareByDescending { it.lastModified() })

    @JvmStatic
    fun publishToGallery(
        context: Context,
        file: File,
    ): Uri? {
        val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        // Any failure here, including the require check or a null insert result, leaves pending
        // null and ends in a null return instead of an exception.
        val pending = try {
            require(file.canonicalFile.parentFile == getRecordingDir(context).canonicalFile && file.length() > 0L)
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "YourDiary_${file.name}")
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/YourDiary")
                // IS_PENDING = 1 keeps the row hidden from other apps until the copy is verified.
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
            resolver.insert(collection, values) ?: throw IOException("Cannot create gallery video")
        } catch (e: Exception) {
            null
        }
        if (pending != null) {
            try {
                // commit writes synchronously, so the Uri is stored before any bytes are copied;
                // if the process dies mid-copy, resolveGalleryUri can still find the pending row.
                if (!context.getSharedPreferences(
                        "mediapickerkit.recorded-video-publications",
                        Context.MODE_PRIVATE,
                    )
                        .edit()
                        .putString(file.name, pending.toString())
                        .commit()
                ) {
                    throw IOException("Cannot record gallery destination")
                }
                copyToDestination(context, pending, file)
                // The copy is checked again through the provider: its statSize must equal the
                // local file length.
                val descriptor = resolver.openFileDescriptor(pending, "r")
                    ?: throw IOException("Cannot verify gallery video")
                descriptor.use {
                    if (it.statSize != file.length()) throw IOException("Gallery video size mismatch")
                }
                val readyValues = ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) }
                // Exactly one row must change, otherwise the entry is treated as not published.
                if (resolver.update(pending, readyValues, null, null) != 1) {
                    throw IOException("Cannot publish gallery video")
                }
                return pending
            } catch (e: Exception) {
                // Publishing failed; the pending entry is removed below.
            }
        }
        if (pending != null) {
            // The stored Uri is removed only when exactly one row was deleted; otherwise it stays
            // so a later resolveGalleryUri can clean it up. runCatching swallows any delete error.
            runCatching { resolver.delete(pending, null, null) == 1 }
                .onSuccess { deleted ->
                    if (deleted) {
                        context.getSharedPreferences(
                            "mediapickerkit.recorded-video-publications",
                            Context.MODE_PRIVATE,
                        )
                            .edit()
                            .remove(file.name)
                            .commit()
                    }
                }
        }
        return null
    }

    @JvmStatic
    fun getRecordingDir(context: Context): File = File(context.filesDir, "mediapickerkit/recorded-video")

    /**
     * Serializes calls to this method on the object, so two callers cannot both miss the lookup
     * and publish the same file twice.
     */
    @Synchronized
    @RequiresApi(Build.VERSION_CODES.Q)
    @Throws(IOException::class)
    fun resolveGalleryUri(
        context: Context,
        file: File,
    ): Uri? {
        require(file.canonicalFile.parentFile == getRecordingDir(context).canonicalFile && file.length() > 0L)
        val resolver = context.contentResolver
        val preferences = context.getSharedPreferences(
            "mediapickerkit.recorded-video-publications",
            Context.MODE_PRIVATE,
        )
        // The Uri stored by an earlier publishToGallery, if any.
        val remembered = preferences.getString(file.name, null)?.let(Uri::parse)
        if (remembered != null) {
            val state = try {
                // Pending entries must be matched explicitly to be visible in the query.
                val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else {
                    MediaStore.setIncludePending(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                }
                val arguments = Bundle().apply {
                    // Matches the numeric id from the Uri's last path segment; a non-numeric
                    // segment makes parseId throw, which returns null below.
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "${MediaStore.Video.Media._ID}=?")
                    putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        arrayOf(ContentUris.parseId(remembered).toString()),
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE)
                    }
                }
                // state becomes the row's IS_PENDING value: 0 for published, 1 for pending, or
                // null when the row is gone or the query returns no cursor.
                resolver.query(
                    collection,
                    arrayOf(MediaStore.Video.Media.IS_PENDING),
                    arguments,
                    null,
                )?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getInt(0) else null
                }
            } catch (e: Exception) {
                return null
            }
            val size = try {
                // true only when the row exists and the gallery copy's size equals the local
                // file's; a missing row gives false without opening anything.
                state?.let {
                    resolver.openFileDescriptor(remembered, "r")?.use { descriptor -> descriptor.statSize == file.length() }
                        ?: false
                } ?: false
            } catch (e: Exception) {
                return null
            }
            when {
                size && state == 0 -> return remembered
                // Complete but still pending, e.g. the process died after copying but before the
                // final update, so publishing is finished here.
                size && state == 1 -> {
                    val values = ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) }
                    val updated = try {
                        resolver.update(remembered, values, null, null) == 1
                    } catch (e: Exception) {
                        return null
                    }
                    return if (updated) remembered else null
                }
                // Falls through when the row is missing or published with a wrong size. A pending
                // row with a wrong size, such as a half-written copy, is deleted first, and only a
                // one-row delete falls through. A failed delete returns null and keeps the stored
                // Uri.
                state != 1 || try {
                    resolver.delete(remembered, null, null) == 1
                } catch (e: Exception) {
                    return null
                } -> Unit
                else -> return null
            }
            try {
                // The stale Uri is dropped so publishToGallery can store the new one.
                preferences.edit().remove(file.name).commit()
            } catch (e: Exception) {
                return null
            }
        }
        // Reached when no Uri was stored, or after a stale one was cleared.
        return publishToGallery(context, file)
    }

}
