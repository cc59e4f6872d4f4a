/*
 * Wraps a Drive service to list, create, delete and upload files, and maps Drive metadata to
 * CloudFileItem. listFiles builds a parent query for queryFiles, which follows every result page.
 * uploadFile creates a file and then renames it; quota errors become CloudSpaceLimitException.
 * Progress reports are serialized on the client instance and reach a ProgressListener with clamped
 * values.
 */
package app.clouddrive

import android.util.Log
import com.google.api.client.googleapis.batch.BatchRequest
import app.cloud.CloudFileItem
import com.google.api.client.http.FileContent
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.lp.common.cloud.data.error.CloudSpaceLimitException
import com.lp.common.core.base.contract.ProgressAction
import layout.PreferenceFactory
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Google Drive API wrapper for file operations.
 */
class GoogleDriveClient(val driveService: Drive) {

    /**
     * Passed to every list call, so queries search only the user's Drive space.
     */
    val spaces = "drive"

    /**
     * List files and folders under the given parent directory.
     */
    fun listFiles(parentId: String): ArrayList<CloudFileItem> {
        // A blank id throws before any request is made.
        if (parentId.isBlank()) throw IllegalArgumentException("Failed requirement.")

        // Backslashes are escaped before quotes so the quote escapes are not doubled; for example
        // a'b becomes a\'b inside the single-quoted literal.
        val escaped = parentId.replace("\\", "\\\\").replace("'", "\\'")
        val sql = "'$escaped' in parents and trashed = false"
        val files = queryFiles(sql)
        return files.mapTo(ArrayList(files.size)) { toDriveFileInfo(it) }
    }

    /**
     * Create a folder in Google Drive.
     */
    fun createFolder(parentId: String?, folderName: String?): String {
        val metadata = File().apply {
            setName(folderName)
            setMimeType("application/vnd.google-apps.folder")
        }
        if (parentId != null) metadata.setParents(listOf(parentId))
        val created = driveService.files().create(metadata).setFields("id").execute()
        return created.id
    }

    /**
     * Delete a file, queued on the batch when one is given, otherwise executed directly.
     */
    fun deleteFile(fileId: String, batch: BatchRequest?) {
        val drive = driveService
        if (batch != null) {
            // Queued deletes are sent only when the caller executes the batch, and their outcome
            // goes to the callback rather than to this method.
            drive.files().delete(fileId).queue(batch, DeleteFileCallback(fileId))
            return
        }
        drive.files().delete(fileId).execute()
    }

    /**
     * Upload a file to Google Drive under a staging name, then rename it to its final name.
     */
    fun uploadFile(uploadFile: java.io.File?, parentId: String, mimeType: String?, diffKey: String?, remoteName: String?): CloudFileItem {
        try {
            // The file is created under diffKey and renamed to remoteName only after the upload
            // returns an id; if a later step throws, the file keeps the diffKey name.
            val fileMetadata = File()
                .setName(diffKey)
                .setMimeType(mimeType)
                .setParents(listOf(parentId))

            val uploader = driveService.files().create(fileMetadata, FileContent(mimeType, uploadFile)).setFields("id")
            // Media goes up in 1 MiB (1,048,576-byte) chunks.
            uploader.mediaHttpUploader.setChunkSize(1024 * 1024)

            val newFileId = uploader.execute().id
            val fileId = newFileId?.takeUnless { it.isBlank() }
                ?: throw IllegalStateException("Google Drive index creation returned no id")

            val committedFile = driveService.files()
                .update(fileId, File().setName(remoteName))
                .setFields("id,name,mimeType,modifiedTime,md5Checksum,size")
                .execute()
            // Both the id and the new name must come back as sent; otherwise the upload counts as
            // failed.
            if (committedFile.id != fileId || committedFile.name != remoteName) {
                throw IllegalStateException("Google Drive index publication was not confirmed")
            }
            return toDriveFileInfo(committedFile)
        } catch (e: Exception) {
            // Every exception, including the two IllegalStateExceptions above, passes this check;
            // only quota errors are replaced, and all others are rethrown unchanged.
            if (GoogleDriveErrors.isStorageQuotaExceeded(e)) {
                throw CloudSpaceLimitException("Your Google Drive storage quota has been exceeded. Please free up space or upgrade your storage plan.")
            }
            throw e
        }
    }

    /**
     * Run a file query, following all result pages.
     */
    fun queryFiles(query: String?): ArrayList<File> {
        val startMsg = PreferenceFactory.formatLine("\u672c\u6b21\u5206\u9875\u67e5\u8be2str:", query, "content")
        Log.i("CloudDrive", "${Thread.currentThread().name}:$startMsg")
        val entries = ArrayList<File>()
        var pageToken: String? = null
        // Pages of up to 1000 entries are fetched until no next page token is returned; a page
        // without files adds nothing.
        do {
            val result = driveService.files().list()
                .setSpaces(spaces)
                .setFields("nextPageToken, files(id, name, md5Checksum, modifiedTime, trashed, mimeType, size)")
                .setPageSize(1000)
                .setQ(query)
                .setPageToken(pageToken)
                .execute()
            entries.addAll(result.files.orEmpty())
            pageToken = result.nextPageToken
        } while (pageToken != null)
        Log.i("CloudDrive",
            "${Thread.currentThread().name}:\u672c\u6b21\u5206\u9875\u67e5\u8be2\u603b\u5171\u67e5\u8be2\u5230\u4e86 ${entries.size} \u4e2a\u6587\u4ef6")
        return entries
    }

    /**
     * Returns the byte count once it reaches 512 bytes, otherwise null.
     */
    fun getSignificantBytes(al: AtomicLong): Long? {
        val value = al.get()
        // Example: 300 gives null and 2048 gives 2048; callers treat null as an unknown total.
        return value.takeIf { it >= 512L }
    }

    /**
     * Synchronized on the client, so concurrent reports from several downloads run one at a time.
     */
    @Synchronized
    fun reportDownloadProgress(
        fileId: String?, callback: ProgressListener?, progress: Float, downloadedBytes: Long?, totalBytes: Long?, startTime: Long, src: String?
    ) {
        // NaN or infinite progress returns without logging or calling back; other values are
        // clamped to 0..1.
        val clamped = (progress.takeIf { !it.isInfinite() && !it.isNaN() } ?: return).coerceIn(0.0f, 1.0f)
        // A null total or one under 512 becomes null; otherwise it is raised to the downloaded
        // count, so a total of 1000 with 1200 downloaded gives 1200.
        val safeTotal = totalBytes?.takeIf { it >= 512L }?.let { maxOf(it, downloadedBytes.let { s -> s ?: 0L }) }
        // Resolves to the companion minOf, so an unknown total or a negative count yields a null
        // transferred count.
        val safeDownloaded = minOf(downloadedBytes, safeTotal)
        val elapsed = System.currentTimeMillis() - startTime
        Log.i("CloudDrive", "${Thread.currentThread().name}:SyncDiag googleDownload $src fileId:$fileId progress:$clamped downloadedBytes:$downloadedBytes inferredTotalBytes:$totalBytes safeTotalBytes:$safeTotal elapsedMs:$elapsed")
        callback?.let {
            try {
                // Listener exceptions are logged and not rethrown, so the caller's polling
                // continues.
                it.onProgressDetail(clamped, ProgressDetail(action = ProgressAction.DOWNLOAD, itemProgress = clamped, transferredBytes = safeDownloaded, totalBytes = safeTotal))
            } catch (e: Exception) {
                Log.e("CloudDrive", "${Thread.currentThread().name}:SyncDiag googleDownload progressCallbackError fileId:$fileId progress:$clamped source:$src localizedMessage:${e.localizedMessage}")
            }
        }
    }

    companion object {
        @JvmStatic
        fun toDriveFileInfo(file: File): CloudFileItem {
            // Folders are recognized by the Drive folder MIME type; a missing or zero size maps to
            // null.
            return CloudFileItem(
                id = file.id,
                driveId = file.driveId,
                name = file.name,
                modifiedTime = file.modifiedTime?.value,
                md5Checksum = file.md5Checksum,
                isFolder = file.mimeType == "application/vnd.google-apps.folder",
                sizeBytes = file.getSize()?.takeIf { it > 0L }
            )
        }

        /** The smaller of both values, or null when one is missing or the first is negative. */
        @JvmStatic
        fun minOf(a: Long?, b: Long?): Long? {
            // Example: (5, 3) gives 3 and (-1, 3) gives null; a negative b is still returned.
            return if (a == null || b == null || a < 0L) null else if (a > b) b else a
        }
    }
}
