package app.analytics

/**
 * The plain text being built from an HTML body, and whether its last character is a line break
 * added after a block (dropped again when the text ends there).
 */
class RenderState {
    val text: StringBuilder = StringBuilder()
    var trailingNewline: Boolean = false
}
