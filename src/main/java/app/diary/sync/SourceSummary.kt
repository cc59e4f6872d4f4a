/*
 * Data class like SourceRecord but without an id: name, nullable modification time and size, open
 * action; toString prints Source(...).
 */
package app.diary.sync

internal data class SourceSummary(
    val name: String,
    val modifiedTime: Long?,
    val sizeBytes: Long?,
    val open: OpenInputStreamAction,
) {
    override fun toString(): String =
        "Source(name=$name, modifiedTime=$modifiedTime, sizeBytes=$sizeBytes, open=$open)"
}
