/*
 * Runs as a no-argument callback that shows the view for currentStatus inside a StateLayout. It
 * hides the targetStatus entry's view when targetStatus differs from currentStatus and the
 * layout's status is not targetStatus, then makes the new view visible or adds it as a child. For
 * empty and error states it attaches throttled click listeners to each id from StateLayout.e found
 * in the new view. Finally it invokes whichever of StateLayout.a, b, c or d matches the status,
 * passing the view and payload.
 */
package ui.statelayout

import android.util.Log
import android.view.View
import com.drake.statelayout.StateLayout
import com.drake.statelayout.Status
import lambdas.OneArgFunction
import java.util.concurrent.TimeUnit

internal class StateLayoutUpdater(
    private val stateLayout: StateLayout,
    private val currentStatus: Status,
    private val payload: Any?,
    private val targetStatus: Status
) : () -> Unit {

    override fun invoke() {
        val tag = payload
        val status = currentStatus
        val stateLayout = stateLayout
        try {
            // The returned view is the one made visible and passed to the listeners and calls
            // below.
            val newView = stateLayout.f(status, tag)

            // Hide the view of the target state unless the layout is still showing it
            stateLayout.a
                .filterKeys { it != status }
                .forEach { (statusKey, info) ->
                    if (statusKey == targetStatus) {
                        if (stateLayout.status != statusKey) {
                            info.view.visibility = View.GONE
                        }
                    }
                }

            // A view that is already a child is only made visible, so it is not added a second
            // time.
            if (stateLayout.indexOfChild(newView) != -1) {
                newView.visibility = View.VISIBLE
            } else {
                stateLayout.addView(newView)
            }

            // Empty and error states get throttled retry click handlers
            if (status == Status.EMPTY || status == Status.ERROR) {
                StateLayout.e(stateLayout)
                    ?.forEach { viewId ->
                        val targetView = newView.findViewById<View>(viewId)
                        if (targetView != null) {
                            val callback =
                                OneArgFunction(26, stateLayout)
                            // With MILLISECONDS, the listener's 500-unit window becomes 500 ms
                            // between accepted clicks.
                            val unit = TimeUnit.MILLISECONDS

                            val listener =
                                ThrottledClickListener(unit, callback)

                            targetView.setOnClickListener(listener)
                        }
                    }
            }

            when (status) {
                // Each call is skipped when the matching accessor returns null; statuses other
                // than these four trigger nothing.
                Status.LOADING -> StateLayout.d(stateLayout)?.invoke(newView, tag)
                Status.CONTENT -> StateLayout.a(stateLayout)?.invoke(newView, tag)
                Status.EMPTY -> StateLayout.b(stateLayout)?.invoke(newView, tag)
                Status.ERROR -> StateLayout.c(stateLayout)?.invoke(newView, tag)
                else -> {}
            }

        } catch (ex: Exception) {
            // Errors are logged under the layout's class name and swallowed, so a failure leaves
            // earlier visibility changes in place.
            Log.e(stateLayout.javaClass.simpleName, "", ex)
        }
    }
}
