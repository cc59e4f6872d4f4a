/*
 * Builds the single-line keyword input for a custom dialog. It is invoked with the dialog, its
 * content layout and its confirm button, creates a styled AppCompatEditText, publishes it through
 * inputRef and adds it below the existing content. Keyboard submission goes to
 * EditorSubmitListener with the action tag and callback, and a TextWatcherAdapter is given the
 * confirm button.
 */
package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import app.util5.AppUtils
import kotlin.jvm.internal.Ref
import kotlin.Unit
import app.notebook.filter.TextWatcherAdapter
import app.tagtask.TagLabSetFlagAction

class DialogInputCreator(
    val inputRef: Ref.ObjectRef<AppCompatEditText?>,
    val initialText: String,
    val colors: ColorPalette,
    val actionTag: String,
    val callback: TagLabSetFlagAction,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        val dialog = p0 as Dialog
        val content = p1 as LinearLayout
        val confirmButton = p2 as MaterialButton

        val input = AppCompatEditText(dialog.context).apply {
            setSingleLine()
            inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
            imeOptions = EditorInfo.IME_ACTION_DONE
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(colors.text)
            setHintTextColor(colors.secondaryText)
            setHint(R.string.diary_dialog_input_hint_keywords)
            minHeight = AppUtils.dpToPx(48)
            setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(8), AppUtils.dpToPx(12), AppUtils.dpToPx(8))
            background = GradientDrawable().apply {
                cornerRadius = AppUtils.dpToPxFloat(12)
                setColor(this@DialogInputCreator.colors.neutralFill)
            }
            setText(initialText)
            // Puts the cursor after the prefilled text, or at 0 when it is empty.
            setSelection(text?.length ?: 0)

            setOnEditorActionListener(EditorSubmitListener(this, dialog, inputRef, actionTag, callback))
            // Added after setText, so the prefill never reaches this watcher, and the button's
            // starting state is therefore set by hand below.
            addTextChangedListener(TextWatcherAdapter(10, confirmButton))
        }
        // Published before the view is added, so code holding inputRef, including the submit
        // listener, sees the same field.
        inputRef.element = input

        val isInputEmpty = initialText.isBlank()
        confirmButton.isEnabled = !isInputEmpty
        // Whitespace-only text counts as blank, so "  " disables the button and dims it to 40
        // percent opacity.
        confirmButton.alpha = if (!isInputEmpty) 1.0f else 0.4f

        val inputLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            topMargin = AppUtils.dpToPx(14)
        }
        content.addView(inputRef.element!!, inputLayoutParams)
        (inputRef.element as AppCompatEditText).requestFocus()
        AppDialogs.adjustSoftInput(dialog, 4)
        return Unit
    }
}
