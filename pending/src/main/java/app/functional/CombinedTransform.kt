/*
 * Chains two [Transform] delegates. A segment matches only when both delegates match, and
 * transform passes the accumulator through first and then hands that result to second. Equality
 * and the hash depend on both delegates and their order, so swapping first and second gives an
 * unequal instance.
 */
package app.functional

import app.function.OneArgFunction

/**
 * This class implements a [Transform] that will build upon both delegate classes.
 */
internal class CombinedTransform(
    val first: Transform,
    val second: Transform,
) : Transform {

    override fun matches(segment: OneArgFunction): Boolean {
        return first.matches(segment) &&
            second.matches(segment)
    }

    override fun transform(
        accumulator: Any,
        segment: CommaJoiner,
    ): Any {
        val next = first.transform(accumulator, segment)
        return second.transform(next, segment)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is CombinedTransform) {
            return false
        }

        return this.first == other.first &&
            this.second == other.second
    }

    override fun hashCode(): Int {
        return first.hashCode() + (31 * second.hashCode())
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append('[')
            // Runs the chain from an empty accumulator with CommaJoiner and casts the result to
            // String, so it relies on the delegates producing a String.
            append(transform("", CommaJoiner) as String)
            append(']')
        }.toString()
    }
}
