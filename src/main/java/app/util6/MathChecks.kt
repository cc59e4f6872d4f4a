/*
 * Guards for the checked arithmetic helpers: each check returns when its argument is acceptable
 * and otherwise throws. Overflow and needless rounding raise ArithmeticException, and a negative
 * value raises IllegalArgumentException.
 */
package app.util6

import java.math.RoundingMode

/** Argument checks of the checked arithmetic helpers in [MiscUtils]. */
object MathChecks {
    /**
     * The caller computes whether the result fit and passes that as condition; the message names
     * the method and both operands.
     */
    @JvmStatic
    fun checkNoOverflow(condition: Boolean, methodName: String, a: Long, b: Long) {
        if (!condition) {
            throw ArithmeticException("overflow: $methodName($a, $b)")
        }
    }

    /**
     * Returns x unchanged, so a call can wrap an argument inline; a null role appears as "null" in
     * the message.
     */
    @JvmStatic
    fun checkNonNegative(x: Long, role: String?): Long {
        if (x < 0) {
            throw IllegalArgumentException("$role ($x) must be >= 0")
        }
        return x
    }

    @JvmStatic
    fun checkNonNegative(x: Int, role: String?): Int {
        if (x < 0) {
            throw IllegalArgumentException("$role ($x) must be >= 0")
        }
        return x
    }

    /** Thrown when a division had a remainder under [RoundingMode.UNNECESSARY]. */
    @JvmStatic
    fun checkRoundingUnnecessary(condition: Boolean) {
        if (!condition) {
            throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
        }
    }
}
