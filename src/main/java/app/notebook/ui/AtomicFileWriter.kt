/*
 * Writes a byte array through Android's AtomicFile, so a failed write discards the partial new
 * data and leaves the previous file in place. The class version swallows any error, while
 * writeFileAtomically rethrows it.
 */
package app.notebook.ui

import android.util.AtomicFile
import java.io.File
import kotlinx.coroutines.CoroutineScope

class AtomicFileWriter(
    private val file: File,
    private val data: ByteArray
) {
    // Write failures are ignored.
    fun write() {
        runCatching {
            val atomicFile = AtomicFile(file)
            val output = atomicFile.startWrite()
            try {
                output.write(data)
                // finishWrite commits the new contents, while failWrite in the catch discards them
                // instead.
                atomicFile.finishWrite(output)
            } catch (error: Exception) {
                atomicFile.failWrite(output)
                throw error
            }
        }
    }
}

suspend fun CoroutineScope.writeFileAtomically(file: File, content: ByteArray) {
    // Any write failure is rethrown to the caller after the partial file is discarded.
    runCatching {
        AtomicFile(file).run {
            val fos = startWrite()
            try {
                fos.write(content)
                finishWrite(fos)
            } catch (e: Exception) {
                failWrite(fos)
                throw e
            }
        }
    }.getOrThrow()
}
