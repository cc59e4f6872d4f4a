package app.frames

import okhttp3.internal.http2.ErrorCode
import java.io.IOException

/** The HTTP/2 connection a frame-reading loop serves. */
interface FrameConnection {
    /** Ends the connection with [connectionCode] and its open streams with [streamCode]. */
    fun close(connectionCode: ErrorCode, streamCode: ErrorCode, cause: IOException?)
}
