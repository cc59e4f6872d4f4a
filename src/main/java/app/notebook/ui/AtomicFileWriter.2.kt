package app.notebook.ui

import android.util.AtomicFile
import java.io.File
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.writeFileAtomically(file: File, content: ByteArray) {
    // runCatching swallows every failure, so callers never learn a write failed.
    runCatching {
        AtomicFile(file).run {
            val fos = startWrite()
            try {
                fos.write(content)
                finishWrite(fos)
            } catch (e: Exception) {
                // Discards the partial file, leaving the previous contents intact.
                failWrite(fos)
                throw e
            }
        }
    }
}
