/*
 * Pairs an icon asset name, which has no ".png" suffix, with an index.
 */
package app.mood2

internal data class IconItem(val fileName: String, val index: Int) {
    override fun toString(): String = "MoodIconItem(fileName=" + fileName + ", index=" + index + ")"
}
