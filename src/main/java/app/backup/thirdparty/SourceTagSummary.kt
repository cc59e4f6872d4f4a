/*
 * Pairs a source tag name with an integer count.
 */
package app.backup.thirdparty

data class SourceTagSummary(
    val name: String,
    val count: Int,
)
