package spread

/**
 * Where the reader stands in a notebook of [pageCount] pages: [position] is the spread shown, a
 * fraction while a turn eases between two spreads (PageFlipView.surface). Index 0 is the first
 * page; the spread left of it is the open cover.
 */
class PageSpreadSurface(val pageCount: Int, val position: Double) {
    /** The spread the position rounds down to, within the pages. */
    val spreadIndex: Int get() = position.toInt().coerceIn(0, maxOf(0, pageCount - 1))

    /** How far the turn toward the next spread has come, 0 on a resting spread. */
    val turnFraction: Double get() = (position - position.toInt()).coerceIn(0.0, 1.0)

    /** Whether the left half still shows the open cover (no page has been turned). */
    val coverOnLeft: Boolean get() = position < 1.0

    companion object {
        /** The curl parameters of a sheet [width] units wide. */
        fun curlParams(width: Double): CurlParams = CurlParams.forWidth(width)
    }
}
