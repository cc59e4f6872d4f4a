/*
 * Wraps one TextSizeData as a size-list entry with a selection flag.
 */
package app.textpanel

data class TextSizeItem(
    val sizeData: TextSizeData,
    val isSelected: Boolean = false
)
