/*
 * Copies ExportState.pendingFile into a new document created under the document tree given by uri.
 * It streams the bytes in 8 KB chunks and reports progress through small one-shot classes, each
 * launched as its own coroutine on scope. run creates the destination, reports the free space
 * there, copies with throttled progress, and then deletes the source when ExportState.deleteSource
 * is set. Problems during setup end in a plain false. A thrown exception deletes the partly
 * written document and launches ExportFailure. Progress goes 0.02, then 0.05, then 0.05 to 0.95
 * during the copy, then 0.95, then 1.0.
 */
package app.export

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.system.Os
import android.system.OsConstants
import app.launch.BaseActivity
import app.progress2.ProgressListener
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.IOException
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ExportFileTask (
    private val activity: BaseActivity,
    private val uri: Uri,
    private val progressListener: ProgressListener,
    private val scope: CoroutineScope
)
{
    /**
     * Requires ExportState.pendingFile to be set. A null there throws before the try block, so it
     * does not reach ExportFailure.
     */
    suspend fun run(): Boolean {
        val sourceFile: File = ExportState.pendingFile!!
        val context: Context = activity
        val resolver: ContentResolver = context.contentResolver
        val listener: ProgressListener = progressListener

        var destCandidate: DocumentFile? = null

        if (!sourceFile.exists()) return false

        try {
            scope.launch { ExportStartProgress(listener).run() }

            // An unusable or read-only tree returns false without ExportFailure; only thrown
            // exceptions reach the catch.
            val source: DocumentFile = DocumentFile.fromTreeUri(context, uri) ?: return false
            if (!source.canWrite()) return false

            scope.launch { ExportSetupProgress(listener).run() }

            val name: String = sourceFile.name
            val parentContext: Context = context
            val parentUri: Uri = source.uri
            // A failed creation becomes null and then a plain false, with nothing to delete. The
            // document is requested as generic binary under the source file's name.
            val createdUri: Uri? = try {
                DocumentsContract.createDocument(parentContext.contentResolver, parentUri, "application/octet-stream", name)
            } catch (e: Exception) {
                null
            }
            // From here destCandidate names a real document, so the catch can remove it if
            // anything later throws.
            destCandidate = if (createdUri != null) DocumentFile.fromSingleUri(parentContext, createdUri) else null
            if (destCandidate == null) return false

            // A null descriptor becomes an IOException, so the empty document is deleted and the
            // failure is reported.
            val pfd: ParcelFileDescriptor? = resolver.openFileDescriptor(destCandidate.uri, "w")
            if (pfd == null) throw IOException("Cannot open export destination")

            ParcelFileDescriptor.AutoCloseOutputStream(pfd).use { outputStream ->
                // free space at the destination, only known when it is a regular file
                var size: Long? = null
                // The stat calls on the destination descriptor run only when someone listens for
                // the size.
                if (ExportState.onSizeKnown != null) {
                    try {
                        val stat = Os.fstat(pfd.fileDescriptor)
                        if (OsConstants.S_ISREG(stat.st_mode)) {
                            val vfs = Os.fstatvfs(pfd.fileDescriptor)
                            // Available blocks times fragment size gives the free bytes; for
                            // example, 1000 × 4096 = 4,096,000. On overflow multiplyExact throws,
                            // and the catch below leaves the size unknown.
                            size = Math.multiplyExact(vfs.f_bavail, vfs.f_frsize)
                        }
                    } catch (e: Throwable) {
                        // size stays unknown
                    }
                }
                // The listener receives null when the destination is not a regular file or a stat
                // call failed.
                ExportState.onSizeKnown?.invoke(size)

                sourceFile.inputStream().use { input ->
                    val buffer = ByteArray(8192)
                    // The length is read once; if the file grows, min holds the ratio at 1.0, so
                    // the copy tops out at 0.95.
                    val totalBytes: Long = sourceFile.length()
                    var bytesWritten: Long = 0
                    var lastProgressReportTime: Long = System.currentTimeMillis()
                    // Starting at 0.05, the ExportSetupProgress value, keeps the copy from
                    // reporting anything lower.
                    var lastReportedProgress: Float = 0.05f

                    while (true) {
                        val bytesRead: Int = input.read(buffer)
                        if (bytesRead == -1) break

                        outputStream.write(buffer, 0, bytesRead)
                        // With 1,000,000 total bytes and 500,000 written, progress is 0.5 × 0.9 +
                        // 0.05 = 0.5; maxOf keeps it from falling below the last report.
                        bytesWritten += bytesRead

                        // the copy fills the progress range from 0.05 to 0.95
                        val currentProgress: Float = maxOf((min(1.0, bytesWritten.toDouble() / totalBytes) * 0.9f).toFloat() + 0.05f, lastReportedProgress)

                        val currentTime: Long = System.currentTimeMillis()
                        val progressDelta: Float = currentProgress - lastReportedProgress
                        val timeDelta: Long = currentTime - lastProgressReportTime

                        // If 0.50 was last reported, 0.505 waits for 500 ms to pass, while 0.51
                        // reports at once.
                        if (progressDelta >= 0.01f || timeDelta >= 500) {
                            // Each launch captures its own iteration's currentProgress.
                            scope.launch { ProgressReport(listener, currentProgress).run() }

                            lastReportedProgress = currentProgress
                            lastProgressReportTime = currentTime
                        }
                    }
                }

                outputStream.flush()
            }

            // the written document is kept even if the steps below fail
            destCandidate = null

            scope.launch { ExportNearlyDoneProgress(listener).run() }

            // The source is deleted only after the copy is flushed, and the result of delete is
            // not checked.
            if (ExportState.deleteSource && sourceFile.exists()) {
                sourceFile.delete()
            }

            scope.launch { ExportCompleteProgress(listener).run() }
            return true

        } catch (e: Exception) {
            // This does nothing after a finished copy, because destCandidate was cleared.
            destCandidate?.delete()
            e.printStackTrace()
            // Any exception, including an IOException from the copy, ends here with progress -1.0.
            scope.launch { ExportFailure(e, listener).run() }
            return false
        }
    }
}
