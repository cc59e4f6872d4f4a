package app.ui.graphics

import android.app.Activity
import callbacks.NextDialogCallback
import dialogs.DialogLauncher
import dialogs.QueueListener
import dialogs.QueuedDialog
import java.util.LinkedList
import java.util.NoSuchElementException

// CallHandler: the dialog queue role, which no call site constructs (nothing calls
// CallHandler(activity) or startNextActivity), and whose NextDialogCallback, DialogLauncher,
// QueueListener and QueuedDialog exist nowhere. Moved verbatim.
private class CallHandlerUnreachedCopies() {
    var owner: Any? = null
    var context: Any? = null
    var target: Any? = null
    var state: Any? = null

    /**
     * Dialog queue role: owner is the Activity, context is the pending queue and target is the
     * callback that moves to the next dialog.
     */
    constructor(owner: Activity) : this() {
        target = NextDialogCallback(this)
        this.owner = owner
        context = LinkedList<Any>()
    }

    fun startNextActivity() {
        try {
            // remove() on an empty LinkedList throws NoSuchElementException, which ends up at the
            // completion branch below.
            val next = (context as LinkedList<*>).remove() as QueuedDialog
            DialogLauncher.show(owner as Activity, next, target as NextDialogCallback)
            return
        } catch (e: NoSuchElementException) {
        }
        // Queue is empty: report completion
        (state as QueueListener?)?.onQueueFinished()
    }
}
