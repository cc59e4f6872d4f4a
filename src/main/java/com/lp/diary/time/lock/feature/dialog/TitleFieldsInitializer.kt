/*
 * Fills a custom dialog with a name field and a description field, both made by
 * AppDialogs.addInputField and published through the two shared references. It links focus from
 * the name to the description, gives only the name field a text watcher tied to the confirm
 * button, and then sets soft-input and scrolling behaviour.
 */
package com.lp.diary.time.lock.feature.dialog

import app.notebook.ui.EditorActionListener
import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import kotlin.jvm.internal.Ref
import kotlin.Unit
import app.notebook.filter.LayoutChangeHandler

class TitleFieldsInitializer(
    val nameRef: Ref.ObjectRef<AppCompatEditText?>,
    val nameText: String,
    val descriptionRef: Ref.ObjectRef<View?>,
    val descriptionText: String,
    val colors: ColorPalette,
    val editorActivity: DiaryEditorActivity,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        val dialog = p0 as Dialog
        val content = p1 as LinearLayout
        val confirmButton = p2 as MaterialButton

        val nameField = AppDialogs.addInputField(
            dialog,
            content,
            colors,
            editorActivity,
            R.string.notebook_label_title,
            R.string.notebook_hint_title,
            nameText,
            false,
        )
        nameRef.element = nameField

        val descriptionField: View = AppDialogs.addInputField(
            dialog,
            content,
            colors,
            editorActivity,
            R.string.notebook_label_description,
            R.string.notebook_hint_description,
            descriptionText,
            true,
        )
        descriptionRef.element = descriptionField

        // Forward and down focus both point at the description, so keyboard navigation from the
        // name lands there.
        nameRef.element!!.setNextFocusForwardId(descriptionField.id)
        nameRef.element!!.nextFocusDownId = (descriptionRef.element!! as AppCompatEditText).id
        // descriptionRef is already filled at this point, so the listener finds the field when an
        // editor action arrives.
        nameRef.element!!.setOnEditorActionListener(EditorActionListener(2, descriptionRef))
        nameRef.element!!.addTextChangedListener(EditTextWatcher(confirmButton, 0, nameRef))

        // Sets the starting button state from the prefilled name, since the watcher added above
        // only sees edits made after it.
        AppDialogs.updateButtonState(confirmButton, nameRef)

        // Focus goes to the container instead of a field, so neither input starts focused, and the
        // container must be focusable in touch mode to take focus.
        content.isFocusableInTouchMode = true
        content.requestFocus()
        AppDialogs.adjustSoftInput(dialog, 2)

        val scrollView = dialog.findViewById<NestedScrollView>(R.id.sv_input)
        scrollView.addOnLayoutChangeListener(LayoutChangeHandler(7, scrollView))
        return Unit
    }
}
