package segment

/** A finished segment of a line: its start and length in chars, and the code points it holds. */
data class AnalyticsResult(
    val start: Int,
    val length: Int,
    val hasBreak: Boolean,
    val codePoints: List<Int>,
)
