// Library copies moved verbatim out of CallbackAdapter: media3's
// ListenerSet event (invoke) and CameraX's capture-result future function (apply). The only
// caller in the tree (DiaryReviewBottomSheet) builds the window-insets form. The class header
// below is the original one. Stays in pending.
package app.ui.delegate

import android.hardware.camera2.TotalCaptureResult
import androidx.camera.core.impl.M_2
import androidx.media3.common.Player.Listener as H_2
import androidx.media3.common.util.ListenerSet.Event as i_2
import androidx.media3.common.x_2
import androidx.media3.exoplayer.V_2
import app.camera.CaptureResultTask
import app.futures.FutureFunction
import com.google.common.util.concurrent.ListenableFuture
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import androidx.core.view.accessibility.AccessibilityViewCommand as ActionPerformer

private class CallbackAdapterLibraryCopies(val code: Int, val kind: Int, val target: Any) : ActionPerformer,
    i_2<Any?>, ViewListener, FutureFunction {
    override fun invoke(obj: Any) {
        val listener = obj as H_2
        // Kind 1 calls r with code. Every other kind calls A with target cast to x_2.
        when (kind) {
            1 -> {
                (target as V_2).a
                listener.r(this.code)
                return
            }

            else -> {
                listener.A(target as x_2, this.code)
                return
            }
        }
    }

    override fun apply(t: Any?): ListenableFuture<*> {
        val captureResult = t as TotalCaptureResult?
        val captureTask = target as CaptureResultTask
        // The state is set to DONE only when M_2.i accepts the result. The result, possibly null,
        // is passed to resultHandler either way.
        if (M_2.i((this.code), captureResult)) {
            captureTask.state = CaptureResultTask.DONE_STATE
        }
        val future = captureTask.resultHandler.handle(captureResult)
        return future
    }
}
