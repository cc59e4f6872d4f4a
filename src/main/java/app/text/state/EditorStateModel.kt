package app.text.state

import android.view.Gravity

/**
 * Text style of the rich editor that the style panel changes and the editor, its title and
 * the export read: body size (dp), font, colour ("#RRGGBB", null for the theme's), alignment
 * (a Gravity value), letter and line spacing with the choices the toolbar steps through, and
 * the paddings of the editor's content (px). Some screens name the same value differently
 * (lineSpace, letterSpace, gravity, textAlign, horizontalPadding); those read and write the
 * same field.
 */
class EditorStateModel {
    var textSize: Float = 16f
    var fontFamily: String = ""
    var textColor: String? = null
    var hint: String = ""

    /** Hint colour of the edit texts: the body colour at 30 % by default. */
    var hintColor: Int = 0x4D000000

    /** Extra px between lines, added to [lineSpacing] times the line height. */
    var lineSpacingExtra: Float = 0f

    @JvmField
    var alignment: Int = Gravity.LEFT

    @JvmField
    var lineSpacing: Float = 1.0f

    @JvmField
    val lineSpacings: List<Float> = listOf(1.0f, 1.2f, 1.5f, 1.8f, 2.0f)

    @JvmField
    var letterSpacing: Float = 0f

    @JvmField
    val letterSpacings: List<Float> = listOf(0f, 0.05f, 0.1f, 0.15f, 0.2f)

    var topPadding: Int = 0
    var sidePadding: Int = 0

    /** Width of the editor's item panel in px, 0 until it is laid out. */
    var pannelWidth: Int = 0

    /** State the editor saves and restores with its view state. */
    var savedState: Int = 0

    /** Body size that the title is scaled from. */
    val baseSize: Int
        get() = textSize.toInt()

    var lineSpacingFactor: Float
        get() = lineSpacing
        set(value) {
            lineSpacing = value
        }

    var lineSpace: Float
        get() = lineSpacing
        set(value) {
            lineSpacing = value
        }

    var letterSpace: Float
        get() = letterSpacing
        set(value) {
            letterSpacing = value
        }

    var gravity: Int
        get() = alignment
        set(value) {
            alignment = value
        }

    var textAlign: Int
        get() = alignment
        set(value) {
            alignment = value
        }

    var horizontalPadding: Int
        get() = sidePadding
        set(value) {
            sidePadding = value
        }
}
