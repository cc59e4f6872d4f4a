/*
 * Keeps per-editor toolbar layout state: a touch point, a saved height and a saved offset,
 * starting empty or zero, plus a 50dp base height converted to pixels at construction.
 */
package app.diary.sync

import android.view.View
import app.util.Helpers
import richeditor.view.HyperTextEditorView
import touchrecord.TouchPoint
import kotlinx.coroutines.CoroutineScope

class ToolbarLayoutHelper(
    scope: CoroutineScope,
    @JvmField val hteContent: HyperTextEditorView,
    @JvmField val inputToolBar: View
) {
    @JvmField var touchPoint: TouchPoint? = null
    @JvmField var savedHeight: Int = 0
    @JvmField var savedOffset: Int = 0
    // 50dp in pixels
    @JvmField val baseHeight: Int = Helpers.dpToPx(50)
} // ToolbarLayoutHelper
