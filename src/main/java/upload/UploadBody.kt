package upload

import app.progress.ProgressCallback
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.source
import java.io.File

/**
 * The request bodies of a WebDAV upload (WebDavCloudDrive), told apart by [kind]:
 * 1 = the bytes of a file ([first] its MediaType, [second] the File);
 * 0 = another body ([first]) whose writing is reported to a ProgressCallback ([second]) as
 *     (bytes written so far, content length, done).
 */
class UploadBody(private val first: Any?, private val kind: Int, private val second: Any?) : RequestBody() {

    override fun contentType(): MediaType? = when (kind) {
        1 -> first as MediaType?
        else -> (first as RequestBody).contentType()
    }

    override fun contentLength(): Long = when (kind) {
        1 -> (second as File).length()
        else -> (first as RequestBody).contentLength()
    }

    override fun writeTo(sink: BufferedSink) {
        when (kind) {
            1 -> (second as File).source().use { sink.writeAll(it) }
            else -> {
                val body = first as RequestBody
                val callback = second as ProgressCallback
                val total = body.contentLength()
                var written = 0L
                val counting = object : ForwardingSink(sink) {
                    override fun write(source: Buffer, byteCount: Long) {
                        super.write(source, byteCount)
                        written += byteCount
                        callback.onProgress(written, total, false)
                    }
                }
                val buffered = counting.buffer()
                body.writeTo(buffered)
                buffered.flush()
                callback.onProgress(written, total, true)
            }
        }
    }
}
