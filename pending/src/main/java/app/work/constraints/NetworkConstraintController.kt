/*
 * Chooses both checks by an integer kind. Kind picks which field of the work spec's j makes the
 * spec match, and how the tracker state counts as violated. The public constructor derives
 * constraintId from kind.
 */
package app.work.constraints

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.constraints.h_2
import androidx.work.impl.model.p_2
import trackers.BatteryNotLowTracker
import trackers.ConstraintTracker

/** A [ConstraintController] whose work spec match and violation checks are chosen by [kind]. */
class NetworkConstraintController : ConstraintController {

    val kind: Int

    override val constraintId: Int

    private constructor(tracker: ConstraintTracker, kind: Int, constraintId: Int) : super(tracker) {
        this.kind = kind
        this.constraintId = constraintId
    }

    /**
     * Kinds 2 and 3 give id 7, kind 4 gives 9, and any other kind gives 6. For example, kind 0
     * gives 6.
     */
    constructor(tracker: ConstraintTracker, kind: Int) : this(
        tracker,
        kind, when (kind) {
            2,
            3 -> 7
            4 -> 9
            else -> 6
        },
    )

    /**
     * Fixes kind 1 with id 5, where the kind-only constructor would assign 6.
     */
    constructor(tracker: BatteryNotLowTracker) : this(tracker, 1, 5)

    override fun matchesWorkSpec(workSpec: p_2): Boolean =
        when (kind) {
            0 -> workSpec.j.c
            1 -> workSpec.j.e
            2 -> workSpec.j.a == NetworkType.CONNECTED
            // TEMPORARILY_UNMETERED matches only on SDK 30 or later.
            3 ->
                workSpec.j.a == NetworkType.UNMETERED ||
                        Build.VERSION.SDK_INT >= 30 && workSpec.j.a == NetworkType.TEMPORARILY_UNMETERED
            else -> workSpec.j.f
        }

    /**
     * Kinds 2 and 3 cast the state to h_2, and every other kind casts it to Boolean. A state of
     * the wrong type makes the cast throw.
     */
    override fun isViolated(value: Any?): Boolean {
        return when (kind) {
            2 -> {
                val state = (value as h_2)
                !state.a || !state.b
            }
            3 -> {
                val state = (value as h_2)
                !state.a || state.c
            }
            else -> !(value as Boolean)
        }
    }

}
