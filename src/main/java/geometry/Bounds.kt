package geometry

/** An integer rectangle; its edges are inclusive where [app.util6.ArchiveUtils] tests points. */
data class Bounds(
    @JvmField val left: Int,
    @JvmField val top: Int,
    @JvmField val right: Int,
    @JvmField val bottom: Int
)
