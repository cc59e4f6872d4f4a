/*
 * A single editor-action listener that dispatches on kind to five different targets. Kind 2 reacts
 * to IME_ACTION_NEXT and every other kind reacts to IME_ACTION_DONE. A match runs the target's
 * action and returns true, consuming the event. Any other action id returns false and leaves
 * handling to the default behaviour.
 */
package app.notebook.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.lock.callbacks.SecurityQuestionsDialog
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.editor.style.StylePanel
import kotlin.jvm.internal.Ref

/**
 * The type target must have depends on kind. A mismatch throws ClassCastException only when the
 * expected action first arrives.
 */
internal class EditorActionListener(private val kind: Int, private val target: Any?) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
        when (kind) {
            0 -> if (i == EditorInfo.IME_ACTION_DONE) {
                (target as NotebookEditorView).hideKeyboard()
                return true
            }
            1 -> if (i == EditorInfo.IME_ACTION_DONE) {
                (target as SecurityQuestionsDialog).submitAnswers()
                return true
            }
            2 -> if (i == EditorInfo.IME_ACTION_NEXT) {
                // For kind 2, target is a Ref to the next field. An unset Ref throws
                // UninitializedPropertyAccessException naming "description".
                val description = (target as Ref.ObjectRef<*>).element
                    ?: throw UninitializedPropertyAccessException("description")
                (description as AppCompatEditText).requestFocus()
                return true
            }
            3 -> if (i == EditorInfo.IME_ACTION_DONE) {
                (target as StylePanel).createNewTag()
                return true
            }
            else -> if (i == EditorInfo.IME_ACTION_DONE) {
                (target as LocationPickerPanel).onPrimaryClick()
                return true
            }
        }
        // Reached whenever the action id differs from the one the kind expects.
        return false
    }
}
