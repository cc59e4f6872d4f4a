/*
 * Passes text from the input method through the edit text's stripCharacterStyles before forwarding
 * it to the wrapped connection. Each call raises inputDepth first and lowers it in finally, so the
 * counter returns to its earlier value even when the call throws, and nested calls stack.
 */
package text.edit

import android.view.inputmethod.TextAttribute
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import android.view.inputmethod.InputConnection
import text.input.EditInputConnection

open class EditTextInputConnection(
    private val editText: LPEditText,
    target: InputConnection,
) : EditInputConnection(editText, target) {

    override fun commitText(text: CharSequence, newCursorPosition: Int, textAttribute: TextAttribute?): Boolean {
        // Marks the text change as coming from the input method while it is applied
        editText.inputDepth++
        try {
            // A null result from stripCharacterStyles means the original text is forwarded
            // unchanged.
            return editText.stripCharacterStyles(text)?.let { sanitizedText ->
                super.commitText(sanitizedText, newCursorPosition, textAttribute)
            } ?: super.commitText(text, newCursorPosition, textAttribute)
        } finally {
            editText.inputDepth--
        }
    }

    override fun setComposingText(text: CharSequence, newCursorPosition: Int, textAttribute: TextAttribute?): Boolean {
        // Same bracketing and fallback as commitText, applied to composing text.
        editText.inputDepth++
        try {
            return editText.stripCharacterStyles(text)?.let { sanitizedText ->
                super.setComposingText(sanitizedText, newCursorPosition, textAttribute)
            } ?: super.setComposingText(text, newCursorPosition, textAttribute)
        } finally {
            editText.inputDepth--
        }
    }
}
