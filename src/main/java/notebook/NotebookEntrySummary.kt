/*
 * Entry value without content blocks; revisions and time zone default null.
 */
package notebook

data class NotebookEntrySummary(
    val id: String,
    val title: String,
    val date: Long,
    val revision: Long? = null,
    val timeZoneID: String? = null,
    val metadataRevision: Long? = null,
)
