/*
 * Handles lifecycle changes of an owner in one of two ways chosen by type. Type 0 removes a
 * CommentLongClickListener from a CardFooterClickListener once the owner is destroyed. Any other
 * type completes a Handle and calls the launcher's a() on destruction, and otherwise sets or
 * clears the dispatcher's a flag as the state moves across launcher.b.
 */
package app.view

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.u_2
import app.coroutine.Handle

class LifecycleEventHandler(
    val callback: Any,
    val type: Int,
    val handler: Any
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (type) {
            0 -> {
                val compRef = callback as CardFooterClickListener
                if (event == Lifecycle.Event.ON_DESTROY) {
                    compRef.remove(handler as CommentLongClickListener)
                }
            }

            else -> {
                val launcher = callback as u_2
                val coroutine = handler as Handle
                // The current state is read from the source, not derived from the event.
                val state = source.lifecycle.currentState
                if (state == Lifecycle.State.DESTROYED) {
                    coroutine.complete(null)
                    launcher.a()
                } else {
                    val dispatcher = launcher.c
                    // States compare by ordinal, so with b at STARTED a CREATED state sets the
                    // flag, and reaching STARTED later clears it and calls a().
                    if (state < launcher.b) {
                        dispatcher.a = true
                    } else if (dispatcher.a) {
                        // Resume the paused dispatcher unless it has already finished.
                        if (dispatcher.b) {
                            throw IllegalStateException("Cannot resume a finished dispatcher")
                        }
                        dispatcher.a = false
                        dispatcher.a()
                    }
                }
            }
        }
    }
}
