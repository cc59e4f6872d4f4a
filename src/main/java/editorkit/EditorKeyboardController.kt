package editorkit

import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView

/**
 * Follows the soft keyboard for the diary editor: remembers whether the IME is shown, reports
 * changes once, and keeps the focused line of the editor in view while the keyboard is up.
 */
class EditorKeyboardController(val activity: AppCompatActivity) {

    /** The window's insets controller, created on first use. */
    val insetsHelper: WindowInsetsControllerCompat by lazy {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    }

    var isImeVisible: Boolean = false
        private set

    private var scrollHelper: ScrollHelper? = null

    /** Reports a change of IME visibility to [callback]; repeated reports of the same state are dropped. */
    fun onImeVisibilityChanged(visible: Boolean, callback: (Boolean) -> Unit) {
        if (visible == isImeVisible) return
        isImeVisible = visible
        callback(visible)
        if (visible) scrollHelper?.onEditorContentChanged()
    }

    /** The helper for the editor in the activity's layout; null when the layout holds no editor. */
    fun scrollHelper(): ScrollHelper? {
        scrollHelper?.let { return it }
        val editor = activity.findViewById<RichTextEditorView>(R.id.richEditor) ?: return null
        return ScrollHelper(editor).also { scrollHelper = it }
    }

    inner class ScrollHelper(val editorLayout: RichTextEditorView) {
        /** Where a tap on the empty area below the content lands: the top of that area. */
        var emptyAreaTop: Int = 0
            private set

        /** Brings the focused view back into sight while the keyboard is shown. */
        fun onEditorContentChanged() {
            if (!isImeVisible) return
            val focused: View = editorLayout.findFocus() ?: return
            val rect = Rect()
            focused.getDrawingRect(rect)
            focused.requestRectangleOnScreen(rect, false)
        }

        fun refreshEmptyAreaTouchPos() {
            var bottom = 0
            for (i in 0 until editorLayout.childCount) {
                bottom = maxOf(bottom, editorLayout.getChildAt(i).bottom)
            }
            emptyAreaTop = bottom
        }
    }
}
