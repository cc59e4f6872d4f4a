/*
 * One decoded text line with the 1-based number PhysicalLineReader assigned it.
 */
package backup.importer

data class PhysicalLine(
    val number: Int,
    val text: String
)
