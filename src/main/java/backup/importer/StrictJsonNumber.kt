/*
 * Keeps a JSON number as its raw text rather than a parsed numeric value.
 */
package backup.importer

data class StrictJsonNumber(
    val raw: String
)
