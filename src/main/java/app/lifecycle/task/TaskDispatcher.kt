package app.lifecycle.task

import android.app.Dialog
import android.os.SystemClock
import app.account.form.VerificationDialogFragment
import app.notebook.ui.ExportViewModel
import kotlin.math.min

/**
 * One Runnable for several posted jobs; kind picks the branch and the type target is cast to.
 */
class TaskDispatcher(val kind: Int, val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // Shows the next status line of the verification dialog every 2 s, wrapping round.
            5 -> {
                val fragment = target as VerificationDialogFragment
                fragment.messageIndex = (fragment.messageIndex + 1) % fragment.messages.size
                fragment.messageView?.text = fragment.messages[fragment.messageIndex]
                fragment.handler.postDelayed(this, 2000)
            }
            // Playback clock of the video preview: one frame every 42 ms (24 fps) while it plays.
            9 -> {
                val view = target as ExportViewModel
                if (!view.previewLoading) return
                val available = view.getPosition()
                view.playPosition = min((SystemClock.elapsedRealtime() - view.playStartTime) / 1000.0, available)
                view.scheduleRender()
                if (view.playPosition >= available) {
                    // At the end of a complete preview playback stops; otherwise it waits for
                    // more frames, and the frame loader restarts the clock.
                    if (view.previewAvailable) view.stopPreview() else {
                        view.previewLoading = false
                        view.waiting = true
                        view.updateControls()
                    }
                } else {
                    view.rootLayout.postDelayed(this, 42L)
                }
            }
            // Closes the bottom sheet (11) or dialog (12) on the UI thread.
            11, 12 -> (target as Dialog).dismiss()
        }
    }
}
