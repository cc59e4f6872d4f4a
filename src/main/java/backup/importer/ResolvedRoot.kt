/*
 * Groups an optional wrapper string, an insertion-ordered map of virtual files and the metadata
 * headers.
 */
package backup.importer

data class ResolvedRoot(
    val wrapper: String?,
    val virtualFiles: LinkedHashMap<String, *>,
    val metadataHeaders: ArrayList<StrictJsonObject>
)
