/*
 * Serves as a one-argument callback for the diary editor, with the behavior chosen by an index
 * fixed at construction. Indices 0 and 1 act on a dialog and then dismiss it, 2 to 5 refresh the
 * length hint or the editor chrome, and any other index applies a bottom inset. Each branch casts
 * its argument to the type that index expects, so a mismatched argument throws ClassCastException.
 */
package app.ad

import android.app.Dialog

import app.diary.sync.DiarySaveCoroutine
import app.diary.sync.InsetHeight

import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EditorCallback(
    private val host: DiaryEditorActivity,
    private val index: Int,
) : (Any?) -> Any {

    override operator fun invoke(arg: Any?): Any = when (index) {
        0 -> {
            val dialog = arg as Dialog
            host.saveAsTemplate()
            dialog.dismiss()
        }
        1 -> {
            val dialog = arg as Dialog
            val saver = host.getSaveController()
            (saver.scope as kotlinx.coroutines.CoroutineScope).launch(Dispatchers.IO, block = DiarySaveCoroutine(saver, EditorLambda(host, 5)))
            dialog.dismiss()
        }
        // A null count is stored as 0.
        2 -> { host.charCount = (arg as Int?) ?: 0; host.updateLengthHint() }
        3 -> { arg as BackgroundItem?; host.updateLengthHint() }
        4 -> { arg as BackgroundItem?; host.updateLengthHint() }
        5 -> { arg as Long?; host.updateEditorChrome() }
        else -> {
            val ins = arg as InsetHeight
            val mlp = host.binder.imageFrame.layoutParams
            // Only margin-based layout params take the navigation-bar height; other kinds are left
            // unchanged.
            if (mlp is android.view.ViewGroup.MarginLayoutParams) mlp.bottomMargin = ins.navigationHeight
            Unit
        }
    }
}
