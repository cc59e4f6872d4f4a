package app.ui.delegate

import android.hardware.camera2.TotalCaptureResult
import android.view.View
import androidx.camera.core.impl.M_2
import androidx.media3.common.Player.Listener as H_2
import androidx.media3.common.util.ListenerSet.Event as i_2
import androidx.media3.common.x_2
import androidx.media3.exoplayer.V_2
import app.camera.CaptureResultTask
import app.futures.FutureFunction
import androidx.core.view.WindowInsetsCompat as RestoreFiles
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import androidx.core.view.accessibility.AccessibilityViewCommand as ActionPerformer
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments as ViewAction
import com.airbnb.lottie.k_2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.common.util.concurrent.ListenableFuture
import com.lp.diary.time.lock.feature.review.DiaryReviewBottomSheet
import kotlin.reflect.KProperty

class CallbackAdapter(val code: Int, val kind: Int, val target: Any) : ActionPerformer,
    i_2<Any?>, ViewListener, FutureFunction {
    constructor(code: Int, target: (Any?) -> Any?) : this(code, 3, target)
    /**
     * The function-block constructor selects kind 3 and the DiaryReviewBottomSheet constructor
     * selects kind 4. Other kinds come through the primary constructor.
     */
    constructor(code: Int, target: DiaryReviewBottomSheet) : this(code, 4, target)

    // Caches the block's result as a view tag under the given key
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        val view = thisRef as View
        val i: Int = this.code
        // A null tag counts as not yet computed, so a block that returns null runs again on every
        // read. The platform accepts an int tag key only if it is an id resource.
        if (view.getTag(i) == null) {
            view.setTag(i, (target as (Any?) -> Any?).invoke(view))
        }
        return view.getTag(i)
    }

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

    override fun onApplyWindowInsets(actionView: View, insets: RestoreFiles): RestoreFiles {
        val typeInsets = insets.getInsets(146)
        val i = typeInsets.bottom
        val basicPaddingView = actionView
        // Bottom padding becomes the larger of code and the inset bottom; left, top and right are
        // unchanged. For example, code 24 with an inset of 48 gives 48.
        basicPaddingView.setPadding(
            basicPaddingView.getPaddingLeft(),
            basicPaddingView.getPaddingTop(),
            basicPaddingView.getPaddingRight(),
            maxOf(
                (this.code), i
            )
        )
        // Posted so that it runs after the current layout pass, not inside inset dispatch.
        basicPaddingView.post(k_2(21, (target as DiaryReviewBottomSheet)))
        // The insets are returned unconsumed, so children still receive them.
        return insets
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

    override fun perform(view: View, arguments: ViewAction?): Boolean {
        val behavior = target as SideSheetBehavior<*>
        behavior.setState(code)
        // Always reports the action as handled after setting the state to code.
        return true
    }
}
