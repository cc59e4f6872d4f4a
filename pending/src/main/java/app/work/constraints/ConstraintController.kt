package app.work.constraints

import androidx.work.d_2
import androidx.work.impl.model.p_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import trackers.ConstraintTracker

/**
 * A [ConstraintTracker] -based class that tracks when constraints are met and unmet.
 *
 * The class also provides methods that can be used to determine if the constraints represented by
 * this class can be used by [d_2] or [p_2].
 */
abstract class ConstraintController(
    val tracker: ConstraintTracker,
) : ConstraintCheck{

    abstract val constraintId: Int

    /**
     * Receives the tracker's state value, whose type depends on the tracker.
     */
    abstract fun isViolated(t: Any?): Boolean


    /**
     * Every collection registers its own listener on the shared tracker, and cancelling the
     * collection removes it.
     */
    override fun track(constraints: d_2): Flow<Any> {
        return channelFlow {
            ConstraintFlowProducer(this, this@ConstraintController)
        }
    }


     /**
      * Reads the tracker state directly rather than through a flow. True only when the work spec
      * uses this constraint and the current state violates it.
      */
     override fun isConstrained(workSpec: p_2): Boolean {
        return matchesWorkSpec(workSpec) && isViolated(tracker.readState())
     }

}
