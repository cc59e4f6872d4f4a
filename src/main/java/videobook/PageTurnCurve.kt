package videobook

import notebook.BlendRules
import kotlin.math.exp

/**
 * The timing of a page turn in the notebook video, taken from the on-screen reader's turn
 * (PageFlipView): a critically damped spring with angular frequency k = 35/3 runs until it is
 * within 0.025 of its target, then the fixed 0.12 s settle curve (BlendRules.blendStep) ends it.
 * TimelineFrameRenderer evaluates the spring itself up to [peak] and hands over to [continueFrom].
 */
object PageTurnCurve {
    /** The spring's angular frequency, PageFlipView.TURN_ANIMATION_FREQUENCY. */
    const val FREQUENCY = 35.0 / 3.0

    /** How close to the target the spring gets before the settle curve takes over. */
    const val HANDOVER_DISTANCE = 0.025

    /** Duration of the settle curve that follows the spring. */
    const val SETTLE_SECONDS = 0.12

    /**
     * The time, in seconds, at which the spring's step response 1 - e^(-kx)(kx + 1) reaches
     * 1 - [HANDOVER_DISTANCE]: e^(-u)(u + 1) = 0.025 at u = kx ≈ 5.572, so about 0.4776 s.
     * Solved by Newton's method on f(u) = e^(-u)(u + 1) - 0.025, whose derivative is -u·e^(-u).
     */
    val peak: Double = run {
        var u = 5.0
        repeat(20) {
            val f = exp(-u) * (u + 1) - HANDOVER_DISTANCE
            val slope = -u * exp(-u)
            u -= f / slope
        }
        u / FREQUENCY
    }

    /**
     * Continues a motion that is at [from] with [velocity] (units per second) towards [to],
     * [elapsed] seconds after the handover: the reader's settle curve, which reaches [to] with
     * zero speed after [SETTLE_SECONDS] and stays there.
     */
    fun continueFrom(from: Double, to: Double, velocity: Double, elapsed: Double): Double =
        BlendRules.blendStep(from, to, velocity, elapsed)
}
