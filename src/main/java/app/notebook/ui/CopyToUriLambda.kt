/*
 * Streams a local file into a document URI and reports progress as a fraction after each chunk.
 * Any throwable deletes the partly written target and is rethrown. This includes cancellation from
 * ensureActive and a null output stream.
 */
package app.notebook.ui

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class CopyToUriLambda(
    private val source: File,
    private val context: Context,
    private val target: Uri,
    private val progress: ImportScope
) {
    suspend operator fun invoke(scope: CoroutineScope): PdfResult {
        return try {
            source.inputStream().use { input ->
                requireNotNull(context.contentResolver.openOutputStream(target, "w")).use { output ->
                    val buffer = ByteArray(65_536)
                    var copied = 0L
                    while (true) {
                        // Checked before every read, so cancelling stops the copy between chunks.
                        scope.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        copied += read
                        // Progress is copied bytes over the file length. For example, 65,536 of
                        // 262,144 gives 0.25. The divisor is kept at least 1, and an empty file
                        // breaks out of the loop before any callback.
                        progress.callback((copied.toDouble() / source.length().coerceAtLeast(1L)))
                    }
                    output.flush()
                }
            }
            PdfResult(source, 0)
        } catch (notebook: Throwable) {
            // Removes the partly written target document
            runCatching { DocumentsContract.deleteDocument(context.contentResolver, target) }
            throw notebook
        }
    }
}
