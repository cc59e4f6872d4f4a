/*
 * Copies a finished local backup file into a new document in the user-chosen tree folder through
 * the Storage Access Framework, then deletes the source. The run method first checks the source
 * and cancellation, then creates and opens the destination and checks its free space. It then
 * streams the bytes with throttled progress reports and checks the byte count at the end. Any
 * failure deletes the created document, passes the error to the dispatcher and returns false;
 * success reports full progress and returns true.
 */
package app.backup2

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.DocumentsContract
import android.system.Os
import android.system.OsConstants
import androidx.documentfile.provider.DocumentFile
import app.thumbs.BackupFileCheck
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InterruptedIOException

internal class BackupExportAction(
    private val config: LocalBackupState,
    private val worker: LocalBackupWorker
) {
    public suspend fun run(): Pair<Boolean, Any?> {
        val srcFile = File(requireNotNull(config.input))
        val context = worker.applicationContext
        val treeUri = Uri.parse(config.destination)
        var currentCandidate: DocumentFile? = null
        var error: Exception? = null
        var createdDestination = false
        // Called below with the destination's free byte count, or with null when that cannot be
        // measured, before any byte is copied.
        val checkDestinationSpace = BackupFileCheck(srcFile, 1)
        val notify = ActionDispatcher(worker, 28, srcFile)

        try {
            if (!srcFile.isFile) {
                throw IOException("Export source is missing")
            }

            val totalBytes = srcFile.length()
            val destinationSource = DocumentFile.fromTreeUri(context, treeUri)
                ?: throw IOException("Cannot open export folder")
            // Cancellation is checked before anything is created, so an early cancel leaves no
            // empty file behind.
            if (LocalBackupManager.cancelled || worker.isStopped) {
                throw InterruptedIOException("Export cancelled")
            }

            // --- 创建并打开目标文件 ---
            val fileName = srcFile.name
            // Provider failures from createDocument become null here and surface as the
            // IOException below, so this case always reports that the file could not be created.
            val createdUri: Uri? = try {
                DocumentsContract.createDocument(
                    context.contentResolver,
                    destinationSource.uri,
                    "application/octet-stream",
                    fileName
                )
            } catch (_: Exception) {
                null
            }
            val docUri = createdUri ?: throw IOException("Cannot create export file")
            currentCandidate = DocumentFile.fromSingleUri(context, docUri)
            // From here on, a failure must remove the partly written document in the cleanup
            // section.
            createdDestination = true

            val pfd = context.contentResolver.openFileDescriptor(docUri, "w")
                ?: throw IOException("Cannot open export destination")

            ParcelFileDescriptor.AutoCloseOutputStream(pfd).use { output ->
                val freeBytes = runCatching {
                    // Free space is measured only when the descriptor is a regular file; anything
                    // else yields null. Example: 1,000,000 available blocks of 4096 bytes give
                    // 4,096,000,000 bytes; multiplyExact throws on overflow, and runCatching turns
                    // that into null.
                    if (!OsConstants.S_ISREG(Os.fstat(pfd.fileDescriptor).st_mode)) {
                        null
                    } else {
                        val stats = Os.fstatvfs(pfd.fileDescriptor)
                        Math.multiplyExact(stats.f_bavail, stats.f_frsize)
                    }
                }.getOrNull()
                checkDestinationSpace(freeBytes)

                var totalWritten = 0L
                var lastProgressTime = 0L
                val buffer = ByteArray(8 * 1024)

                FileInputStream(srcFile).use { input ->
                    while (true) {
                        // Checked before each 8 KiB read, so a cancel stops the copy within one
                        // chunk.
                        if (LocalBackupManager.cancelled || worker.isStopped) {
                            throw InterruptedIOException("Export cancelled")
                        }
                        val bytesRead = input.read(buffer)
                        if (bytesRead < 0) break

                        output.write(buffer, 0, bytesRead)
                        totalWritten += bytesRead

                        val currentTime = SystemClock.elapsedRealtime()
                        // Progress is sent at most once every 500 ms; lastProgressTime starts at
                        // 0, so the first chunk is reported.
                        if (currentTime - lastProgressTime >= 500L) {
                            // An empty source would divide by zero, so the divisor is at least 1.
                            // Example: 3,000,000 of 4,000,000 bytes gives 0.75; the cap at 0.99
                            // keeps 1.0 for the confirmed end.
                            val safeTotal = if (totalBytes < 1L) 1L else totalBytes
                            val progressPercent = (totalWritten.toDouble() / safeTotal.toDouble())
                                .toFloat().coerceAtMost(0.99f)
                            worker.progressCallback.onProgress(progressPercent)
                            lastProgressTime = currentTime
                        }
                    }
                    // The length read before copying must match what was streamed, so a source
                    // that grew or shrank meanwhile fails the export.
                    if (totalWritten != totalBytes) throw IOException("Export source changed while saving")
                }
                output.flush()
            }

            try {
                // The source is deleted only after the output stream is closed, which makes the
                // export a move.
                srcFile.delete()
                worker.progressCallback.onProgress(1f)
                return Pair(true, null)
            } catch (ex: Exception) {
                currentCandidate = null
                error = ex
            }
        } catch (ex: Exception) {
            error = ex
        }

        // --- 异常清理区域 ---
        if (createdDestination) {
            if (currentCandidate != null) {
                currentCandidate.delete()
            }
        }

        // The dispatcher receives the caught error; the returned pair carries no detail.
        notify(error)
        return Pair(false, null)
    }
}
