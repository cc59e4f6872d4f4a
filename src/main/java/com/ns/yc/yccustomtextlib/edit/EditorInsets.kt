package com.ns.yc.yccustomtextlib.edit

import android.content.Context
import android.widget.EditText

/**
 * Insets of media blocks (image, sound) in the rich editor: the horizontal and the vertical
 * padding of a plain edit text, so that a block lines up with the text around it.
 */
object EditorInsets {

    /** (horizontal, vertical) padding in px, or null when the edit text has none. */
    @JvmStatic
    fun horizontalMargins(context: Context): Pair<Int, Int>? {
        val reference = EditText(context)
        val horizontal = reference.paddingStart
        val vertical = reference.paddingTop
        return if (horizontal == 0 && vertical == 0) null else Pair(horizontal, vertical)
    }
}
