/*
 * Adapts several observer shapes to LifecycleEventObserver and picks its behaviour from the
 * integer Kind fixed at construction. Kind 1 removes a pending TaskDispatcher callback from a
 * Handler and unregisters itself on ON_DESTROY. Kind 2 relays each event to the matching
 * DefaultLifecycleObserver method and then to an optional next observer. Every other Kind throws
 * as soon as any event arrives.
 */
package app.lifecycle.adapter

import android.os.Handler
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver as B_2
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle as t_2
import app.lifecycle.task.TaskDispatcher

class LifecycleObserverAdapter : LifecycleEventObserver {

    // Selects which observer behaviour onStateChanged runs
    val Kind: Int
    /**
     * The expected types of target and extra depend on Kind: a Handler and a TaskDispatcher for 1,
     * a DefaultLifecycleObserver and a nullable LifecycleEventObserver for 2. A mismatch throws
     * ClassCastException only when an event is dispatched, not at construction.
     */
    val target: Any?
    val extra: Any?

    constructor(target: Any?, kind: Int, extra: Any?) {
        Kind = kind
        this.target = target
        this.extra = extra
    }

    /**
     * Fixes Kind at 2, so target is always the DefaultLifecycleObserver and next may be null.
     */
    constructor(defaultLifecycleObserver: DefaultLifecycleObserver, next: LifecycleEventObserver?) {
        Kind = 2
        target = defaultLifecycleObserver
        extra = next
    }

    // ========== onStateChanged - Dispatch by type ==========
    override fun onStateChanged(source: LifecycleOwner, event: Event) {
        when (Kind) {
            // Kinds 0, 3 and any other unhandled value throw IllegalStateException through error.
            0 -> error("tag 0: library copy, see LifecycleObserverAdapterLibraryCopies.kt")
            1 -> {

                if (event == Event.ON_DESTROY) {
                    (target as Handler).removeCallbacks(extra as TaskDispatcher)
                    // Unregistering during ON_DESTROY stops any further events reaching this
                    // adapter.
                    source.lifecycle.removeObserver(this)
                }
            }
            2 -> {
                when (event) {
                    Event.ON_CREATE -> (target as DefaultLifecycleObserver).onCreate(source)
                    Event.ON_START -> (target as DefaultLifecycleObserver).onStart(source)
                    Event.ON_RESUME -> (target as DefaultLifecycleObserver).onResume(source)
                    Event.ON_PAUSE -> (target as DefaultLifecycleObserver).onPause(source)
                    Event.ON_STOP -> (target as DefaultLifecycleObserver).onStop(source)
                    Event.ON_DESTROY -> (target as DefaultLifecycleObserver).onDestroy(source)
                    // ON_ANY throws before the forwarding step, so the next observer never
                    // receives it.
                    Event.ON_ANY -> throw IllegalArgumentException("ON_ANY must not been send by anybody")
                }
                // forward to next observer
                val next = extra as LifecycleEventObserver?
                if (next != null) { next.onStateChanged(source, event); }
            }
            3 -> error("tag 3: library copy, see LifecycleObserverAdapterLibraryCopies.kt")
            else -> error("tag else: library copy, see LifecycleObserverAdapterLibraryCopies.kt")
        }
    }
}
