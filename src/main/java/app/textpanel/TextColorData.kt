/*
 * Holds one palette color as a string for Color.parseColor, defaulting to #F9FDFA, plus an isClear
 * flag.
 */
package app.textpanel

data class TextColorData(
    val color: String = "#F9FDFA",
    val isClear: Boolean = false
)
