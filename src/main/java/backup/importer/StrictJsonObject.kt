/*
 * Wraps a JSON object's map of keys to values as one typed value.
 */
package backup.importer

data class StrictJsonObject(
    val value: Map<*, *>
)
