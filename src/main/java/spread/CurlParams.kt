package spread

/**
 * The curl of a turning sheet: [radius] is how far, in the sheet's units, the outer edge is pushed
 * out by a full curl (PageCurlRenderer.warpPoint scales x by 1 + radius / width). The edge skew
 * PageCurlRenderer draws is 0.018 * radius / 0.34.
 */
class CurlParams(val radius: Double) {
    companion object {
        /** Depth of the page stack as a fraction of the sheet width (18.4 / 145 of it, at 0.7). */
        const val DEPTH_RATIO = 18.4 / 145.0 * 0.7

        /** The curl for a sheet [width] units wide: 0.34 of the stack depth, as the edge gradient uses. */
        fun forWidth(width: Double): CurlParams = CurlParams(width * DEPTH_RATIO * 0.34)
    }
}
