/*
 * Records one character style span with its start and end offsets.
 */
package text.edit

import android.text.style.CharacterStyle

internal data class SelectedOnlySpanSnapshot(
    val span: CharacterStyle,
    val start: Int,
    val end: Int,
)
