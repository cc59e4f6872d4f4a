/*
 * Entry value: id, title, numeric date, content blocks, optional metadata.
 */
package notebook

data class NotebookEntry(
    val id: String,
    val title: String,
    val date: Long,
    val blocks: List<ContentBlock>,
    val weather: String?,
    val mood: String?,
    val timeZoneID: String?,
)
