/*
 * Wraps one TextColorData as a color-list entry with a selection flag.
 */
package app.textpanel

data class TextColorItem(
    val colorData: TextColorData,
    val isSelected: Boolean = false
)
