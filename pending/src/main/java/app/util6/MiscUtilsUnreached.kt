package app.util6

import notebook.PageState

// MiscUtils.computeResponse moved verbatim (stays in pending/): nothing in the tree calls it, and
// notebook.PageState exists nowhere.
private abstract class MiscUtilsUnreached {
    abstract fun smoothstep(x: Double): Double

        fun computeResponse(d: Double): PageState {
            // Three smoothstep curves of d. The first reaches 1 at d = 0.58 and the second at
            // 0.23. The third stays 0 up to 0.2 and reaches 1 at 1.0. Example: d = 0.4 gives about
            // 0.77, 1.0 and 0.16.
            return PageState(
                smoothstep(d / 0.58),
                smoothstep(d / 0.23),
                smoothstep((d - 0.2) / 0.8)
            )
        }

}
