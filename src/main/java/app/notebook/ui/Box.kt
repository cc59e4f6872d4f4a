/*
 * Holds a type label and two Long values, data and end.
 */
package app.notebook.ui

data class Box(
    val type: String,
    val data: Long,
    val end: Long
)
