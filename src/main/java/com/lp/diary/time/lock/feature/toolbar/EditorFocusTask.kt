/*
 * Runs one deferred step on an InputToolBar for a captured SelectionSnapshot, and the step is
 * chosen by mode. Mode 0 clears the toolbar's selectionRunnable and, if the snapshot is still the
 * toolbar's pendingSelection, attaches a ToolBarDialogAction to the resumed activity. Mode 1
 * restores focus and selection in the edit text, records the range and opens the size panel, then
 * posts a mode 2 task that asks for the soft keyboard. Any other mode does the same restore as
 * mode 1 but does not post the keyboard step.
 */
package com.lp.diary.time.lock.feature.toolbar

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.ActivityUtils
import freeedit.FreeEditSession
import app.util6.ErrorReporter

class EditorFocusTask(
    val toolBar: InputToolBar,
    val selection: SelectionSnapshot,
    val mode: Int
) : Runnable {
    override fun run() {
        when (this.mode) {
            0 -> {
                toolBar.selectionRunnable = null
                // The snapshots are compared by identity. Once a newer snapshot replaces
                // pendingSelection, an older task ends here without acting.
                if (toolBar.pendingSelection === selection) {
                    toolBar.pendingSelection = null
                    // The dialog is attached only if every condition holds: the error reporter
                    // does not bypass init, the session is not bypassed, it is initialized and not
                    // yet used, and the toolbar accepts the selection.
                    if (!ErrorReporter.getInstance().shouldBypassInit() &&
                        !FreeEditSession.bypassed &&
                        FreeEditSession.initialized &&
                        !FreeEditSession.sessionUsed &&
                        toolBar.isSelectionValid(selection)
                    ) {
                        val activity = ActivityUtils.getActivityByContext(toolBar.context) as? AppCompatActivity
                        // A finishing, destroyed or not-yet-resumed activity gets no dialog, and
                        // the task ends quietly.
                        if (activity != null && !activity.isFinishing && !activity.isDestroyed &&
                            activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                        ) {
                            toolBar.attachToActivity(activity) { ToolBarDialogAction(toolBar, selection, activity).invoke() }
                        }
                    }
                } else {
                    return
                }
            }
            1 -> {
                val binding = toolBar.editorView ?: return
                val baseEdit = selection.editText
                // The title field is accepted directly. Any other field must be one of the
                // binding's edit texts, matched by identity.
                if (!binding.isTitleEditText(baseEdit)) {
                    val allFields = binding.allEditText
                    // An empty field list ends the task, because no field can match.
                    if (allFields != null && allFields.isEmpty()) {
                        return
                    }
                    val matched = allFields.any { it === baseEdit }
                    if (!matched) {
                        return
                    }
                }
                if (baseEdit.isAttachedToWindow) {
                    val s = selection.start
                    val e = selection.end
                    // The range must be non-empty and lie within the text. For example, start 3
                    // and end 3 is rejected as collapsed, and start 2 and end 8 is rejected on a
                    // 6-character text.
                    if (s >= 0 && e > s && e <= baseEdit.length()) {
                        baseEdit.requestFocus()
                        baseEdit.setSelection(s, e)
                        // The range is stored on the toolbar before the size panel opens.
                        toolBar.pendingSizeRange = Pair(s, e)
                        toolBar.showPanel(toolBar.MODE_SIZE)
                        // 选区恢复后再弹出软键盘
                        baseEdit.post(EditorFocusTask(toolBar, selection, 2))
                        return
                    }
                }
                return
            }
            2 -> {
                val imm = toolBar.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                // SHOW_IMPLICIT asks for the keyboard without forcing it. A missing manager makes
                // this a no-op.
                imm?.showSoftInput(selection.editText, InputMethodManager.SHOW_IMPLICIT)
                return
            }
            else -> {
                // This matches mode 1 except that it does not post the keyboard step.
                val binding = toolBar.editorView ?: return
                val baseEdit = selection.editText
                if (!binding.isTitleEditText(baseEdit)) {
                    val allFields = binding.allEditText
                    if (allFields != null && allFields.isEmpty()) {
                        return
                    }
                    val matched = allFields.any { it === baseEdit }
                    if (!matched) {
                        return
                    }
                }
                if (baseEdit.isAttachedToWindow) {
                    val s = selection.start
                    val e = selection.end
                    if (s >= 0 && e > s && e <= baseEdit.length()) {
                        baseEdit.requestFocus()
                        baseEdit.setSelection(s, e)
                        toolBar.pendingSizeRange = Pair(s, e)
                        toolBar.showPanel(toolBar.MODE_SIZE)
                    }
                }
                return
            }
        }
    }
}
