/*
 * Writes to a file through a 64 KiB buffer and counts every byte handed to that buffer. Before
 * each write it either invokes a callback or checks that a coroutine context is still active, and
 * the public constructor used decides which.
 */
package app.notebook.ui

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

class CountingFileOutputStream private constructor(
    file: File,
    private val cancellation: CoroutineContext?,
    private val transform: (() -> Any?)?,
) : OutputStream() {
    constructor(cancellation: CoroutineContext, file: File) : this(file, cancellation, null)

    constructor(file: File, transform: () -> Any?) : this(file, null, transform)

    /**
     * Counts bytes accepted by the buffer, not bytes flushed to disk. A write whose check throws
     * is not counted.
     */
    var bytesWritten = 0L
        private set
    private val out = BufferedOutputStream(FileOutputStream(file), 65_536)
    override fun write(b: Int) { checkCancellation(); out.write(b); bytesWritten += 1L }
    override fun write(bytes: ByteArray, off: Int, len: Int) {
        checkCancellation(); out.write(bytes, off, len); bytesWritten += len.toLong()
    }

    fun writeString(value: String) {
        // OutputStream.write(ByteArray) forwards to the three-argument write, so the string's
        // UTF-8 bytes are checked and counted once.
        write(value.toByteArray())
    }

    // Runs before every write: either the callback or the coroutine cancellation check
    private fun checkCancellation() {
        if (transform != null) transform.invoke() else cancellation!!.ensureActive()
    }

    override fun flush() = out.flush()
    override fun close() = out.close()
}
