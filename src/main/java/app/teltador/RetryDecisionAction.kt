/*
 * Two callbacks handle a retry prompt for a picker session. RetryDismissAction clears the
 * controller's launching flag and passes a RetryDecisionAction to ErrorReporter.report under
 * "retry.dismiss". The decision either reserves and launches a retry or finishes the session as
 * failed.
 */
package app.teltador

import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.picker.TeltaDorRetry
import app.util6.ErrorReporter
import dev.mediapicker.kit.PickerAction
import dev.mediapicker.kit.PickerRequest
import kotlin.jvm.internal.Ref

internal class RetryDismissAction(
    private val controller: TeltaDorController,
    private val dismissed: Ref.BooleanRef,
    private val session: TeltaDorSession,
    private val request: PickerRequest,
) : Function0<Any?> {
    override fun invoke() {
        controller.launching = false
        ErrorReporter.report("retry.dismiss", RetryDecisionAction(dismissed, controller, session, request))
    }
}

internal class RetryDecisionAction(
    private val dismissed: Ref.BooleanRef,
    private val controller: TeltaDorController,
    private val session: TeltaDorSession,
    private val request: PickerRequest,
) : Function0<Any?> {
    override fun invoke() {
        if (dismissed.element && !controller.activity.isFinishing && !controller.activity.isDestroyed) {
            // Only a session that still offers a retry may start one.
            val reserved = synchronized(session) {
                if (session.outcome != TeltaDorOutcome.IN_PROGRESS || session.retry != TeltaDorRetry.OFFERED) {
                    false
                } else {
                    // The check and the start happen under the session lock, so a second caller
                    // sees STARTED rather than OFFERED and cannot start another retry.
                    session.startRetry()
                    true
                }
            }
            if (reserved) {
                // The retry reopens the picker with the original request switched to the SELECT
                // action.
                controller.launchPicker(request.copy(action = PickerAction.SELECT), session)
                return
            }
        }
        // The reason is retry_unavailable when the flag was set but the activity was gone or no
        // retry was offered, and retry_declined when the flag was not set.
        controller.finishSession(
            source = session,
            kind = TeltaDorOutcome.FAILED,
            errorMessage = if (dismissed.element) "retry_unavailable" else "retry_declined",
        )
    }
}
