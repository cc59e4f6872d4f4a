/*
 * Holds one selectable colour as a hex string for ColorAdapter.
 */
package app.mood2

internal data class ColorItem(val hexColor: String) {
    override fun toString(): String = "MoodColorItem(hexColor=" + hexColor + ")"
}
