package app.notebook.ui

import android.util.AtomicFile
import java.io.File

class AtomicFileWriter(
    private val file: File,
    private val data: ByteArray
) {
    // Write failures are ignored.
    fun write() {
        runCatching {
            val atomicFile = AtomicFile(file)
            val output = atomicFile.startWrite()
            // Discard the partial temp file so the existing file stays intact, then rethrow for
            // runCatching to swallow.
            try {
                output.write(data)
                atomicFile.finishWrite(output)
            } catch (error: Exception) {
                atomicFile.failWrite(output)
                throw error
            }
        }
    }
}
