package colors

import androidx.core.graphics.ColorUtils

object ColorBlender {
    /** [base] moved towards [target] by [fraction] (0 keeps base, 1 gives target), alpha included. */
    fun blend(base: Int, fraction: Float, target: Int): Int = ColorUtils.blendARGB(base, target, fraction)
}
