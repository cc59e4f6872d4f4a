/*
 * Pairs an optional diary count with a paper name, printed as Summary.
 */
package app.dialog2

data class ExportSummary(
    val diaryCount: Int?,
    val paperName: String,
) {
    override fun toString(): String =
        "Summary(diaryCount=$diaryCount, paperName=$paperName)"
}
