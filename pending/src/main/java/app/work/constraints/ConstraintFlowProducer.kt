/*
 * Connects a controller's tracker to a channel flow: a new listener is registered under the
 * tracker's lock, given the current state, and removed when the flow closes.
 */
package app.work.constraints

import androidx.work.u_2
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import trackers.TrackerLog

suspend fun ConstraintFlowProducer(scope: ProducerScope<Any>, controller: ConstraintController) {
    val listener = ConstraintListener(
        controller, scope)


    with(controller.tracker) {
        synchronized(lock) {
            // A duplicate listener is not added and gets no state. Only the first listener
            // triggers readState and startTracking.
            if (listeners.add(listener)) {
                // The first listener reads the current state and starts tracking
                if (listeners.size == 1) {
                    state = readState()
                    u_2.d().a(TrackerLog.TAG, "${this::class.java.simpleName}: initial state = $state")
                    startTracking()
                }
                listener.onState(state)
            }
        }
    }



    // Suspends until the collector cancels.
    scope.awaitClose { controller.tracker.removeListener(listener) }
}
