// Library copies moved verbatim out of CallHandler; nothing in the
// tree calls them: OkHttp's Exchange (finishMessage, openResponseBody, readResponseHeaders,
// trackFailure) and Compose's pointer input dispatch (dispatchPointerEvent, cancelPointers). The
// tree builds CallHandler for its tips role (TapTipsCoroutine, CalendarModeTipsCoroutine).
// Stays in pending.
package app.ui.graphics

import androidx.appcompat.app.y_2
import androidx.compose.ui.input.pointer.c_2
import androidx.compose.ui.input.pointer.h_2
import androidx.compose.ui.input.pointer.j_2
import androidx.compose.ui.input.pointer.o_2
import androidx.compose.ui.platform.k_2
import buffers.Buffering
import codec.HttpCodec
import collection.SparseChanges
import connection.HttpCall
import connection.HttpConnection
import connection.ResponseSource
import connection.RouteFinder
import geometry.Offsets
import http.HttpResponse
import http.HttpResponseBody
import http.HttpResponseBuilder
import input.PointerEventInput
import layout.HitResults
import layout.LayoutTreeNode
import tracking.PointerTracker
import vector.ItemVector
import java.io.IOException
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.StreamResetException

private class CallHandlerLibraryCopies {
    var owner: Any? = null
    var context: Any? = null
    var target: Any? = null
    var state: Any? = null
    var released = false

    /**
     * The failure is recorded on the connection before the call sees the message as done, so the
     * call decides with the connection already flagged.
     */
    fun finishMessage(hasResponse: Boolean, requestDone: Boolean, e: IOException?): IOException? {
        if (e != null) trackFailure(e)
        val call = owner as HttpCall
        return call.messageDone(this, requestDone, hasResponse, e)
    }

    @Throws(IOException::class)
    fun openResponseBody(response: HttpResponse): HttpResponseBody {
        val codec = state as HttpCodec
        return try {
            val contentType = HttpResponse.header(response, "Content-Type")
            val contentLength = codec.reportedContentLength(response)
            val source = codec.openResponseSource(response)
            // Wrapping the source routes body reads back through this handler, so read errors can
            // reach trackFailure.
            val liveSource = ResponseSource(this, source, contentLength)
            HttpResponseBody(contentType, contentLength, Buffering.buffer(liveSource), 1)
        } catch (e: IOException) {
            // Records the failure on the route and connection, then rethrows so the caller still
            // sees the error.
            trackFailure(e)
            throw e
        }
    }

    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): HttpResponseBuilder? {
        try {
            val header = (state as HttpCodec).readResponseHeaders(expectContinue)
            // The builder is linked back to this handler; a null result is passed through
            // unchanged.
            if (header != null) header.exchange = this
            return header
        } catch (e: IOException) {
            trackFailure(e)
            throw e
        }
    }

    /**
     * Updates route and connection health under the connection lock, because the counters and
     * noNewExchanges are shared by every exchange on that connection.
     */
    fun trackFailure(e: IOException) {
        released = true
        (context as RouteFinder).trackFailure(e)
        val connection = (state as HttpCodec).connection()
        val call = owner as HttpCall
        synchronized(connection) {
            if (e is StreamResetException) {
                // The first refused stream is tolerated; only from the second one on is the
                // connection closed to new exchanges and the route counted as failed.
                if (e.errorCode == ErrorCode.REFUSED_STREAM) {
                    connection.refusedStreamCount++
                    if (connection.refusedStreamCount > 1) {
                        connection.noNewExchanges = true
                        connection.routeFailureCount++
                    }
                } else if (e.errorCode != ErrorCode.CANCEL || !call.canceled) {
                    connection.noNewExchanges = true
                    connection.routeFailureCount++
                }
            } else if (connection.http2Connection == null || e is ConnectionShutdownException) {
                connection.noNewExchanges = true
                // A route is reported as failed only if this connection never completed an
                // exchange.
                if (connection.successCount == 0) {
                    HttpConnection.connectFailed(call.client, connection.route, e)
                    connection.routeFailureCount++
                }
            }
        }
    }

    /**
     * Returns bit flags: 1 when dispatchChanges reports true, 2 when some change has c different
     * from g and b() is true. For example, 3 means both. A nested call made during dispatch
     * returns 0.
     */
    fun dispatchPointerEvent(pointerEvent: PointerEventInput, positionCalculator: k_2, isInBounds: Boolean): Int {
        val hitResults = target as HitResults
        if (released) return 0
        try {
            // released is the re-entrancy guard; finally resets it even if dispatch throws.
            released = true
            val event = (state as j_2).V(pointerEvent, positionCalculator)
            val changes = event.changes as SparseChanges
            // Stays true only when no change has d or h set; then every change is hit-tested, not
            // only those passing o_2.a.
            var allUp = true
            for (i in 0 until changes.size()) {
                val change = changes.valueAt(i) as h_2
                if (change.d || change.h) {
                    allUp = false
                    break
                }
            }
            val tracker = context as PointerTracker
            for (i in 0 until changes.size()) {
                val change = changes.valueAt(i) as h_2
                if (allUp || o_2.a(change)) {
                    val isTouch = change.i == 1
                    (owner as LayoutTreeNode).hitTest(change.c, target as HitResults, isTouch, true)
                    if (!hitResults.isEmpty()) {
                        tracker.addHitPath(change.a, hitResults, o_2.a(change))
                        // hitResults is the same object as target, so it is cleared after each
                        // path and the next change starts from an empty result.
                        hitResults.clear()
                    }
                }
            }
            (tracker.root as y_2).s()
            val dispatched = if (tracker.dispatchChanges(event, isInBounds)) 1 else 0
            var moved = 0
            for (i in 0 until changes.size()) {
                val change = changes.valueAt(i) as h_2
                if (!Offsets.equal(Offsets.minus(change.c, change.g), 0L) && change.b()) {
                    moved = 2
                    break
                }
            }
            return dispatched or moved
        } finally {
            released = false
        }
    }

    fun cancelPointers() {
        // Skipped while dispatchPointerEvent is running, so paths are never cleared in the middle
        // of a dispatch.
        if (!released) {
            ((state as j_2).b as SparseChanges).clear()
            val tracker = context as PointerTracker
            val paths = (tracker.root as y_2).b as ItemVector
            val count = paths.size
            // The do-while needs this check because it would otherwise read items[0] on an empty
            // vector.
            if (count > 0) {
                val items = paths.content
                var i = 0
                do {
                    (items[i] as c_2).B()
                } while (++i < count)
            }
            ((tracker.root as y_2).b as ItemVector).clear()
        }
    }
}
