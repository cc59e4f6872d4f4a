/*
 * Submits a rename from an edit field when the keyboard's Done action or an Enter key-down
 * arrives, unless the input method is still composing text.
 */
package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import android.view.KeyEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.tagtask.TagLabSetFlagAction
import kotlin.jvm.internal.Ref

internal class EditorSubmitListener(
    private val input: AppCompatEditText,
    private val dialog: Dialog,
    private val nameRef: Ref.ObjectRef<AppCompatEditText?>,
    private val name: String,
    private val onSave: TagLabSetFlagAction
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Enter counts only on key-down, so one press saves once.
        val enterKeyPressed = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN

        if (actionId == EditorInfo.IME_ACTION_DONE || enterKeyPressed) {
            // Check if we're in the middle of IME composition
            val composingSpanCount = BaseInputConnection.getComposingSpanStart(input.text)
            // The value is a start offset, -1 when nothing is composing, so 0 or more means
            // composition is active.
            if (composingSpanCount >= 0) {
                // Still composing in the IME: consume the event without saving
                return true
            }

            // Trigger the rename action
            confirmRename(nameRef, name, onSave, dialog)
            return true
        }
        // Other actions return false so the system handles them.
        return false
    }
}
