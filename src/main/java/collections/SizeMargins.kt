package collections

/** Sum of two byte counts that stops at Long.MAX_VALUE instead of overflowing. */
fun Long.plusSaturated(other: Long): Long =
    if (other > 0 && this > Long.MAX_VALUE - other) Long.MAX_VALUE else this + other

/**
 * Space to reserve for writing this many bytes: the size plus a margin of a tenth, at least 64 MB
 * (1000 MB needs 1100 MB, 100 MB needs 164 MB), capped at Long.MAX_VALUE.
 */
fun Long.withSpaceMargin(): Long = plusSaturated(maxOf(64L * 1024 * 1024, this / 10).coerceAtLeast(0L))
