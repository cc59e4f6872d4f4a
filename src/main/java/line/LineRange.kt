package line

/**
 * One horizontal band of the rich editor's content: its height in pixels, a label saying which
 * part of the layout it measures, and the text shown in it ("" for spacing and media).
 * The editor items list these top to bottom; the long-image export sums their heights.
 */
data class LineRange(
    val height: Int,
    val desc: String,
    val content: String = ""
)
