/*
 * Handles focus changes for several unrelated views through one listener class, with kind choosing
 * the branch and fixing what target must be. Kind 0 expects the editor and records the focused
 * title edit. Kind 1 expects a settings activity and clicks one of its layouts. Kind 2 expects an
 * array of EditText and hides the keyboard when none has focus. Any other kind expects a
 * RichEditorHost and records the focused edit on the editor inside its callback wrapper. Passing a
 * target that does not match the kind throws ClassCastException when focus changes.
 */
package richeditor.view

import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.settings.AppSettingsUtils
import app.wrapper.TaggedWrapper
import com.lp.diary.time.lock.feature.setting.CommonSettingActivity
import com.tencent.mm.opensdk.modelbiz.a_2

class RichFocusChangeListener(private val kind: Int, private val target: Any) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                // 标题 EditText 获得焦点时更新 lastFocusEdit
                if (hasFocus) {
                    val editText = view as EditText
                    val editor = target as HyperTextEditorView
                    editor.lastFocusEdit = editText
                    Log.d("HyperTextEditor", "${Thread.currentThread().name}:TitleEditText got focus, lastFocusEdit updated")
                }
            }
            1 -> {
                // Acts only on gaining focus, and only when the animation mode setting is not 1.
                if (hasFocus && AppSettingsUtils.save_animation_mode != 1) {
                    val activity = target as CommonSettingActivity
                    activity.binder.layoutThree.performClick()
                }
            }
            2 -> {
                // If none of the edits has focus, hide the keyboard
                val editers = target as Array<EditText>
                var anyHasFocus = false
                for (edit in editers) {
                    if (edit.hasFocus()) anyHasFocus = true
                }
                // Runs on both gain and loss of focus and uses the window token of the view whose
                // focus changed. It throws if that view is null.
                if (!anyHasFocus) {
                    val imm = view!!.context.getSystemService(InputMethodManager::class.java)
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
            else -> {
                val callback = (target as RichEditorHost).getRichEditorInnerCallback()
                // With no callback from the host, focus changes are ignored.
                if (callback != null) {
                    val wrapper = callback as TaggedWrapper
                    if (hasFocus) {
                        val editText = view as EditText
                        val editor = wrapper.target as HyperTextEditorView
                        editor.lastFocusEdit = editText
                        // Reads back the value just set so the log shows the focused view and its
                        // text.
                        val lastFocusedEditView = editor.lastFocusEdit
                        val lastFocusedContent = editor.lastFocusEdit?.text
                        a_2.v(Thread.currentThread().name, ":",
                            "HyperTextEditor---onFocusChange--$lastFocusedEditView content:$lastFocusedContent", "HyperTextEditor")
                    }
                }
            }
        }
    }
}
