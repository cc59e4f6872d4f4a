/*
 * Exposes the stream's internal buffer without toByteArray's copy; it may exceed size.
 */
package filetree

import java.io.ByteArrayOutputStream

internal class ExposedByteStream(size: Int) : ByteArrayOutputStream(size) {
    val buffer: ByteArray get() = buf
}
