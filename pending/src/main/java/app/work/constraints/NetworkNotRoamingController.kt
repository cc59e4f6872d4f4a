/*
 * Matches work specs that require a NOT_ROAMING network, with constraintId fixed at 7. The check
 * is violated when the h_2 state's a or d field is false.
 */
package app.work.constraints

import androidx.work.NetworkType
import androidx.work.impl.constraints.h_2
import androidx.work.impl.model.p_2
import androidx.work.u_2
import trackers.ConstraintTracker

/**
 * A [ConstraintController] for tracking whether network is roaming.
 */
class NetworkNotRoamingController(tracker: ConstraintTracker) :
    ConstraintController(tracker) {
    override val constraintId: Int
        get() = 7

    override fun matchesWorkSpec(workSpec: p_2): Boolean =
        workSpec.j.a == NetworkType.NOT_ROAMING

    override fun isViolated(t: Any?): Boolean {
        // A state that is not h_2 throws ClassCastException.
        val state = t as h_2
        return !state.a || !state.d
    }

    companion object {
        init {
            u_2.f("NetworkNotRoamingCtrlr")
        }
    }
}
