package tools

import com.lp.diary.time.lock.feature.toolbar.ToolBarCallback
import com.lp.diary.time.lock.feature.toolbar.ToolBarEffect
import richeditor.view.HyperTextEditorView

/**
 * What the editor's toolbar pages call back into: style effects picked in a panel go to the
 * diary's editor view. [onDismiss] tells the owner that the floating colour tools went away.
 */
class ToolsListener(val editor: HyperTextEditorView) : ToolBarCallback {

    /** Run by [onDismiss]. */
    var onDismissListener: (() -> Unit)? = null

    fun apply(effect: ToolBarEffect) {
        editor.applyEffect(effect)
    }

    /** Applies [effect] when it is a ToolBarEffect; anything else is not a style change. */
    fun dispatchEffect(effect: Any?) {
        if (effect is ToolBarEffect) apply(effect)
    }

    fun onDismiss() {
        onDismissListener?.invoke()
    }
}
