/*
 * Adds replaceText to the commit and composing overrides, with the same style stripping and
 * inputDepth bracketing.
 */
package text.edit

import android.view.inputmethod.TextAttribute
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import android.view.inputmethod.InputConnection

class ReplaceTextInputConnection(
    private val editText: LPEditText,
    target: InputConnection
) : EditTextInputConnection(editText, target) {

    override fun replaceText(
        start: Int,
        end: Int,
        text: CharSequence,
        newCursorPosition: Int,
        textAttribute: TextAttribute?
    ): Boolean {
        editText.inputDepth++
        try {
            // Start and end are forwarded as given; only the text may be swapped for its stripped
            // form.
            return editText.stripCharacterStyles(text)?.let { sanitizedText ->
                super.replaceText(start, end, sanitizedText, newCursorPosition, textAttribute)
            } ?: super.replaceText(start, end, text, newCursorPosition, textAttribute)
        } finally {
            editText.inputDepth--
        }
    }
}
