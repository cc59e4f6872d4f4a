/*
 * Holds the pending media references collected while parsing, in list order.
 */
package backup.importer

data class ParsedMedia(
    val references: List<PendingMediaReference>
)
