/*
 * Caps an EditText at 60 Unicode code points, with no cap for the locationSearch tag, and forwards
 * accepted text to the callback.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.BaseInputConnection
import android.widget.EditText

internal class LengthLimitedTextWatcher(
    private val fieldTag: String,
    private val editText: EditText,
    private val textCallback: (String) -> Unit
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (s == null) return
        val currentText = s.toString()
        // While an IME composing span is active the text is not cut, so an over-long composition
        // still reaches the callback through the else branch.
        val composing = BaseInputConnection.getComposingSpanStart(s) >= 0
        val maxLength = when (fieldTag) {
            "locationSearch" -> Integer.MAX_VALUE
            else -> 60
        }
        if (currentText.codePointCount(0, currentText.length) > maxLength && !composing) {
            // Counting code points keeps surrogate pairs whole: with a cap of 60 and one emoji in
            // range, offsetByCodePoints returns char index 61.
            val truncated = currentText.substring(0, currentText.offsetByCodePoints(0, maxLength))
            // This branch only rewrites the field; the truncated text is not passed to
            // textCallback here.
            editText.setText(truncated)
            editText.setSelection(editText.text.length)
        } else {
            textCallback.invoke(currentText)
        }
    }
}
