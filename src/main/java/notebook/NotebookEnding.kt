/*
 * Holds a first and last Day as a plain value pair.
 */
package notebook

data class NotebookEnding(
    val first: Day,
    val last: Day,
)
