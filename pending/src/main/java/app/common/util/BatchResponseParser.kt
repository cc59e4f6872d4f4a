/*
 * Reads a multipart batch HTTP response from a buffered stream one part at a time. For each part
 * it reads the status line and headers, passes them through an HttpRequest built over a
 * DummyHttpResponse, pairs the result with the RequestInfo at the current index, and then logs the
 * outcome or queues the request for retry. The stream constructor reads the first line at once.
 * Each parseResponse call consumes one part and ends on the next delimiter line, so `active`
 * becomes false and the stream is closed once the closing delimiter is read. The other constructor
 * instead treats `requests` as a map of string keys to int ids, which getOrAssignId and
 * getOrAssignPairId hand out counting up from `index`.
 */
package app.common.util

import app.clouddrive.FileOperation
import app.http.batch.BatchErrorCallback
import app.http.content.DummyHttpResponse
import app.http.content.RequestInfo
import app.http.content.StreamContent
import app.http.json.ResponseParser
import app.http.url.GenericUrl
import app.http.url.HttpRequest
import app.http.url.HttpResponse
import app.math.MathUtils
import com.google.api.client.googleapis.json.GoogleJsonErrorContainer
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 解析Batch响应的边界对象
 */
class BatchResponseParser {
    /**
     * Holds the BufferedInputStream in the stream constructor and a TypeHolder in the other, and
     * each method's cast assumes the matching constructor was used.
     */
    val input: Any?
    val boundary: String
    /**
     * In the TypeHolder constructor this is also forced to true when the holder's type is an enum
     * class.
     */
    val retryable: Boolean
    /**
     * In the stream constructor this is the RequestInfo list that parseResponse reads at position
     * index - 1.
     */
    val requestInfos: Any?
    val requests: Any?

    var index: Int

    constructor(
        fieldInfos: Array<com.alibaba.fastjson.util.g>,
        typeHolder: TypeHolder,
        boundary: String,
        active: Boolean,
        retryable: Boolean,
    ) {
        // Here `requests` is the String-to-Int id map, and `index` starts at 9, so the first id
        // handed out is 9.
        requests = HashMap<String, Int>()
        index = 9
        requestInfos = fieldInfos
        this.boundary = boundary
        input = typeHolder
        this.active = active
        this.retryable = retryable || (typeHolder.type as Class<*>).isEnum
    }

    constructor(
        input: BufferedInputStream,
        boundary: String,
        requestInfos: ArrayList<Any?>,
        retryable: Boolean,
    ) {
        // Initialize state
        active = true
        // In this constructor `requests` collects the RequestInfo entries chosen for retry.
        requests = ArrayList<Any?>()
        index = 0
        this.boundary = boundary
        this.requestInfos = requestInfos
        this.retryable = retryable
        this.input = input
        // When the very first line is already the closing delimiter, the batch is empty and the
        // stream is closed before any part is parsed.
        checkClosing(readLine())
    }

    fun checkClosing(s: String?) {
        // Exact comparison: with boundary "--b", only a line that reads "--b--" after its newline
        // is removed ends the batch.
        if (s == boundary + "--") {
            active = false
            (input as BufferedInputStream).close()
        }
    }

    var active: Boolean

    /**
     * 解析一个边界响应对象
     *
     * @throws IOException 如果解析过程中出现错误
     */
    @Throws(IOException::class)
    fun parseResponse() {
        var line: String? = null
        // Incremented before reading, so the first part is paired with the RequestInfo at position
        // 0.
        index++

        // Read outer headers
        while (readLine().also { line = it } != null && line != ""
        ) {
        }

        // Read Status Code
        line = readLine()
        // Splits on single spaces, so "HTTP/1.1 404 Not Found" gives parts[1] = "404", and a line
        // without a space or a numeric code throws.
        val parts = line!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val statusCode = parts[1].toInt()

        // Inner headers
        val headerNames: MutableList<String?> =
            java.util.ArrayList<String?>()
        val headerValues: MutableList<String?> =
            java.util.ArrayList<String?>()
        // -1 means no Content-Length header was seen.
        var length: Long = -1
        while (readLine().also { line = it } != null && line != ""
        ) {
            // A limit of 2 keeps values that contain ": " whole, but a line without ": " has no
            // header[1], and that access throws.
            val header: Array<String> =
                line!!.split(": ".toRegex(), limit = 2).toTypedArray()
            headerNames.add(header.get(0))
            headerValues.add(header.get(1))
            // The name is trimmed only for this comparison, and headerNames keeps it as read.
            if ("Content-Length".equals(header.get(0).trim { it <= ' ' }, ignoreCase = true)) {
                length = header.get(1).toLong()
            }
        }

        val contentLength = length
        // 0 means there is no length and the body is buffered up to the boundary; any other value,
        // including -1 for a length below -1, streams the body directly.
        val mode =
            if (contentLength < -1) -1 else (if (contentLength == (-1).toLong()) 0 else 1)

        // Read content
        val content: InputStream
        if (mode == 0) {
            val out = ByteArrayOutputStream()
            // Raw lines keep their newlines, and the line that starts with the boundary stays in
            // `line` for the delimiter check at the end.
            while (readRawLine().also { line = it } != null && !line!!.startsWith(boundary)
            ) {
                // ISO_8859_1 turns each char back into the single byte readRawLine built it from.
                out.write(line!!.toByteArray(Charsets.ISO_8859_1))
            }
            val buffer = out.toByteArray()
            var contentLength = buffer.size
            // Removes only the one line break before the boundary: a buffer "{}\r\n" of size 4
            // becomes 2 bytes.
            if (contentLength > 0 && buffer[contentLength - 1].toInt() == '\n'.code) {
                contentLength--
            }
            if (contentLength > 0 && buffer[contentLength - 1].toInt() == '\r'.code) {
                contentLength--
            }
            content = ByteArrayInputStream(buffer, 0, contentLength)

            // We've consumed the next boundary; strip the trailing newline
            line = stripNewline(line!!)
        } else {
            // The body stays on the shared input stream and is passed to e_2 together with
            // `length`.
            content = StreamContent(
                com.google.api.client.util.e_2(
                    input as BufferedInputStream, length
                ), 0
            )
        }

        // Dispatch
        val r = DummyHttpResponse()
        r.statusCode = statusCode
        r.content = content
        r.headerNames = headerNames
        r.headerValues = headerValues

        // Parse content
        val dummyUrl = GenericUrl("http://google.com/")
        val http = HttpRequest(r)
        http.url = dummyUrl
        http.setRequestMethod("POST")
        // Error statuses come back as a response instead of being thrown, so they can be routed to
        // the retry or failure path below.
        http.throwExceptionOnExecuteError = false
        http.followRedirects = false
        val requestBase = http
        val response: HttpResponse = requestBase.execute()

        // Get Async Reference
        val ref = (requestInfos as ArrayList<*>).get(index - 1) as RequestInfo<*, *>
        val callback = ref.callback
        val responseRequest = response.request
        val responseHeaders = responseRequest.responseHeaders
        val request = ref.request
        val handler = request.unsuccessfulHandler

        var result: Any? = null
        if (MathUtils.isSuccessStatus(statusCode)) {
            val target = ref.successClass
            if (target !== Void::class.java) {
                result = (request.objectParser as ResponseParser)
                    .parseAndClose(response.content(), response.charset(), target)
            }
            val operation = callback as FileOperation
            result as Void?
            val message = "deleteFile " + operation.fileId + " onSuccess"
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", message, "CloudDrive")
        } else {
            val retryPolicy = request.retryPolicy
            // A retry is allowed only when the batch is retryable and the request either has no
            // retry policy or its policy agrees.
            val retry = retryable && (retryPolicy == null || retryPolicy.shouldRetry())
            val unsuccessful =
                if (handler != null) handler.handleUnsuccessful(request, response, retry)
                else false
            // The status-based retry check is used only when the unsuccessful handler did not
            // handle the response.
            val backOffRequired =
                if (!unsuccessful) request
                    .isRetryableFor(response.statusCode, responseRequest.responseHeaders)
                else false
            // Requests queued for retry skip the failure parsing and logging.
            if (retry && (unsuccessful || backOffRequired)) {
                @Suppress("UNCHECKED_CAST")
                (requests as ArrayList<Any?>).add(ref)
            } else {
                val errorClass = ref.failureClass
                if (errorClass !== Void::class.java) {
                    result = (request.objectParser as ResponseParser)
                        .parseAndClose(response.content(), response.charset(), errorClass)
                }
                val errorCallback = callback as BatchErrorCallback
                // The failure path needs failureClass to parse into a GoogleJsonErrorContainer.
                val error = (result as GoogleJsonErrorContainer).error
                val message = "deleteFile " + (errorCallback as FileOperation).fileId + " onFailure e:" + error
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", message, "CloudDrive")
            }
        }


        // Drain whatever is left of the part content
        while (content.skip(length) > 0 || content.read() != -1) {
        }

        // Without a known length the boundary line was already read above
        line = if (mode == 0) {
            // In buffered mode the boundary line has already been read and had its newline
            // stripped.
            line
        } else {
            // In streamed mode the line after the body still has to be read.
            readLine()
        }

        // Blank lines are skipped so that checkClosing sees the delimiter line itself.
        while (line != null && line!!.length == 0) {
            line = readLine()
        }
        checkClosing(line)
    }

    /** Reads a single line from the stream, and removes the newline.  */
    fun readLine(): String? {
        return stripNewline(readRawLine()!!)
    }

    /** Reads a single line from the stream, and includes the newline  */
    fun readRawLine(): String? {
        // Each byte becomes one char in the range 0 to 255, which matches the ISO_8859_1
        // re-encoding in parseResponse.
        val stream = input as BufferedInputStream
        val first = stream.read()
        // Null comes back only when no byte is left, and a last line with no newline is returned
        // as it is.
        if (first == -1) {
            return null
        }
        val result = StringBuilder()
        var c = first
        while (c != -1) {
            result.append(c.toChar())
            if (c == '\n'.code) {
                break
            }
            c = stream.read()
        }

        return result.toString()
    }

    /**
     * Returns the id stored for the key, assigning the next free id if it has none.
     */
    fun getOrAssignId(requestId: String): Int {
        @Suppress("UNCHECKED_CAST")
        val ids = requests as HashMap<String, Int>
        // A new key takes the current index, which then moves up by one: with index 9, the keys
        // "a", "b", "a" get 9, 10, 9.
        if (ids[requestId] == null) {
            ids[requestId] = index++
        }
        return ids[requestId]!!
    }

    /**
     * Like [getOrAssignId], but reserves two consecutive ids for a new key.
     */
    fun getOrAssignPairId(requestId: String): Int {
        @Suppress("UNCHECKED_CAST")
        val ids = requests as HashMap<String, Int>
        if (ids[requestId] == null) {
            // With index 9, key "a" gets 9 and key "b" gets 11, because 10 stays reserved for "a".
            ids[requestId] = index
            index += 2
        }
        return ids[requestId]!!
    }

    companion object {
        /** Strip the trailing newline from a line  */
        @JvmStatic
        fun stripNewline(line: String): String {
            // CRLF has to be checked first, since a line ending in "\r\n" also ends in "\n".
            if (line.endsWith("\r\n")) {
                return com.tencent.mm.opensdk.modelbiz.a_2.g(2, 0, line)
            } else if (line.endsWith("\n")) {
                return com.tencent.mm.opensdk.modelbiz.a_2.g(1, 0, line)
            } else {
                return line
            }
        }
    }
}
