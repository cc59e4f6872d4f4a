/*
 * Splits a file into lines at line-feed bytes and decodes each line as strict UTF-8. The reader
 * refills a 65536-byte array from a buffered stream and copies the bytes before each LF into an
 * output buffer. It then strips a trailing CR and, on the first line only, a UTF-8 byte order
 * mark. Calls to readLine must be sequential, because position, limit, line count and the
 * first-line flag persist between calls. Closing the reader closes the stream.
 */
package backup.importer

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileException
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction

class PhysicalLineReader(
    stream: FileInputStream,
    private val cancellationCheck: () -> Unit
) : AutoCloseable {

    private val input = stream.buffered(65536)
    private val buffer = ByteArray(65536)

    private var bufferPosition = 0
    private var bufferLimit = 0
    private var lineCount = 0
    private var atFileStart = true

    /**
     * Returns null only when end of stream is hit with nothing read, while a blank line still
     * yields empty text; for example, "a\r\n\nb" gives (1,"a"), (2,""), (3,"b"), then null.
     */
    fun readLine(): PhysicalLine? {

        val output = ByteArrayOutputStream()
        var hasData = false

        while (true) {

            if (bufferPosition >= bufferLimit) {

                // Cancellation is checked only before each refill, so a long line is checked once
                // per chunk read rather than once per byte.
                cancellationCheck()

                bufferLimit = input.read(buffer)
                bufferPosition = 0

                // A negative count means end of stream; any bytes already collected still form the
                // final line.
                if (bufferLimit < 0) {
                    break
                }
            }

            val start = bufferPosition

            // Scan up to the next line feed
            while (
                bufferPosition < bufferLimit &&
                buffer[bufferPosition] != 10.toByte()
            ) {
                bufferPosition += 1
            }

            val end = bufferPosition

            output.write(buffer, start, end - start)

            hasData = hasData || end - start > 0

            // Stopping short of the limit means a line feed was found, so skip past it and count
            // the line as present even when it is empty.
            if (bufferPosition < bufferLimit) {

                bufferPosition += 1
                hasData = true

                break
            }
        }

        if (!hasData && output.size() == 0) {
            return null
        }

        // Checks the cap before incrementing so line numbers never overflow Int.
        if (lineCount == Int.MAX_VALUE) {
            throw ThirdPartyImportFileException(ThirdPartyImportFileError.INVALID_MANIFEST)
        }

        var bytes = output.toByteArray()

        // Drop a trailing carriage return
        if (
            bytes.isNotEmpty() &&
            bytes[bytes.lastIndex] == 13.toByte()
        ) {

            bytes = bytes.copyOf(bytes.size - 1)
        }

        // Strip a UTF-8 byte order mark on the first line
        if (
            atFileStart &&
            bytes.size >= 3 &&
            bytes[0] == 0xEF.toByte() &&
            bytes[1] == 0xBB.toByte() &&
            bytes[2] == 0xBF.toByte()
        ) {

            bytes = bytes.copyOfRange(3, bytes.size)
        }

        atFileStart = false

        lineCount += 1

        val text = try {

            // REPORT makes invalid byte sequences throw instead of being replaced, so bad input
            // surfaces as INVALID_ENCODING.
            Charsets.UTF_8
                .newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()

        } catch (throwable: Throwable) {

            throw ThirdPartyImportFileException(ThirdPartyImportFileError.INVALID_ENCODING, throwable)
        }

        return PhysicalLine(
            number = lineCount,
            text = text
        )
    }

    override fun close() {
        input.close()
    }
}
