/*
 * Data class pairing a source id and name with nullable modification time and size and an open
 * action; toString prints Source(...).
 */
package app.diary.sync

data class SourceRecord(
    val sourceId: String,
    val sourceName: String,
    val modifiedTime: Long?,
    val sizeBytes: Long?,
    val open: OpenInputStreamAction,
) {
    override fun toString(): String =
        "Source(id=$sourceId, name=$sourceName, modifiedTime=$modifiedTime, sizeBytes=$sizeBytes, open=$open)"
}
