package app.callbacks

/**
 * One PNG segment of a long diary image (DiaryLongImageExport): the file it was written to, its
 * size in pixels (width to height) and the content row it starts at.
 */
data class BitmapSegment(
    val path: String,
    val size: Pair<Int, Int>,
    val top: Int,
)
