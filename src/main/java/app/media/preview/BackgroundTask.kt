/*
 * Runs one of several deferred callbacks chosen by an integer kind, and works either as a Runnable
 * or as a no-argument function, with run just calling invoke. Kinds 0 to 3 resume a waiting
 * coroutine continuation, dismiss a dialog, or report a save failure. Every other kind drives a
 * frame reader over a connection until it stops, then closes both. The payload and continuation
 * fields hold different types for each kind and are cast only when used, so the caller must pair
 * each kind with matching objects.
 */
package app.media.preview

import android.app.Dialog
import app.frames.FrameConnection
import app.frames.FrameReader
import okhttp3.internal.closeQuietly
import app.teltador.ChannelMediaSelection
import app.teltador.TeltaDorContext
import app.teltador.TeltaDorController
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import okhttp3.internal.http2.ErrorCode
import java.io.IOException

class BackgroundTask : Function0<Any?>, Runnable {

    val kind: Int
    val payload: Any?
    val continuation: Any?

    constructor(
        kind: Int,
        payload: Any?,
        continuation: Any?,
        @Suppress("UNUSED_PARAMETER") marker: Boolean
    ) {
        this.kind = kind
        this.payload = payload
        this.continuation = continuation
    }

    /**
     * Sets the same fields as the other constructor, with the continuation argument first. The
     * boolean marker of the other constructor is ignored.
     */
    constructor(
        continuation: Any?,
        kind: Int,
        payload: Any?
    ) {
        this.kind = kind
        this.payload = payload
        this.continuation = continuation
    }

    /** Posted as a Runnable, it does what invoke does. */
    override fun run() {
        invoke()
    }

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val continuation = continuation as CancellableContinuation<List<Int>>
                // The continuation is resumed only while it is active, so a run after cancellation
                // or completion does nothing. The set is turned into a list in its iteration
                // order.
                if (continuation.isActive) {
                    continuation.resumeWith(
                        Result.success((this.payload as Set<Int>).toList())
                    )
                }
                return Unit
            }

            1 -> {
                val ref = payload as Ref.ObjectRef<Dialog?>
                // The dialog is dismissed before the waiting coroutine resumes with null. An empty
                // ref skips the dismiss but still resumes.
                ref.element?.dismiss()
                val continuation = continuation as CancellableContinuation<Any?>
                if (continuation.isActive) {
                    continuation.resumeWith(Result.success(null))
                }
                return Unit
            }

            2 -> {
                val controller = continuation as TeltaDorController
                val pendingNotifier = controller.pendingNotifier
                pendingNotifier?.hide()

                // Any pending notifier is hidden first. The throwable is then wrapped with the tag
                // save and passed along with a context built from the controller's current active
                // request.
                controller.handleFailure(
                    TeltaDorException.fromThrowable(
                        payload as Throwable,
                        "save"
                    ),
                    TeltaDorContext(request = controller.activeRequest)
                )
                return Unit
            }

            3 -> {
                val selection = continuation as ChannelMediaSelection?
                selection?.onFailure?.invoke(
                    TeltaDorException.fromThrowable(payload as Throwable, "save"), null
                )
                return Unit
            }
        }

        val connection = payload as FrameConnection
        val reader = continuation as FrameReader
        var connectionErrorCode = ErrorCode.INTERNAL_ERROR
        var streamErrorCode = ErrorCode.INTERNAL_ERROR
        var errorException: IOException? = null
        try {
            // The first frame read is flagged as required. If it yields nothing, an IOException is
            // thrown, and the catch below turns it into a protocol error.
            if (!reader.nextFrame(true, this)) {
                throw IOException("Required SETTINGS preface not received")
            }
            // Reads frames until nextFrame returns false. A clean end closes the connection with
            // NO_ERROR and its streams with CANCEL.
            while (reader.nextFrame(false, this)) {
            }
            connectionErrorCode = ErrorCode.NO_ERROR
            streamErrorCode = ErrorCode.CANCEL
        } catch (e: IOException) {
            errorException = e
            connectionErrorCode = ErrorCode.PROTOCOL_ERROR
            streamErrorCode = ErrorCode.PROTOCOL_ERROR
        } finally {
            // This runs on every exit. An IOException gives PROTOCOL_ERROR for both codes and is
            // passed to close. Any other exception leaves INTERNAL_ERROR for both codes and still
            // propagates after closing.
            connection.close(connectionErrorCode, streamErrorCode, errorException)
            reader.closeQuietly()
        }
        return Unit
    }
}
