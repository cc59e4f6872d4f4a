package app.util

/** Number helpers for the gradient parser. */
object MathUtils {

    /** The value fraction of the way from start to end: start at 0, end at 1. */
    @JvmStatic
    fun lerp(start: Float, end: Float, fraction: Float): Float = start + (end - start) * fraction
}
