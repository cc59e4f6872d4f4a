package app.util

import android.os.Handler
import com.lp.common.uimodule.progress.WaitProgressDialogFragment

/**
 * A screen that shows the cloud sync's wait dialog: TaggedWrapper's dialog and sync callbacks post
 * TaskRunnable 29 to its [mainHandler], which closes [curProgressDialog] and stops
 * [progressAnimator].
 */
interface SyncDialogHost {
    val mainHandler: Handler

    var curProgressDialog: WaitProgressDialogFragment?

    val progressAnimator: SyncProgressAnimator?
}

/**
 * The sync dialog's progress: [tick] runs on [handler] while [running]; TaskRunnable 29 resets it.
 */
class SyncProgressAnimator(val handler: Handler, val tick: Runnable) {
    var running = false
    var finishing = false
    var progress = 0f
}
