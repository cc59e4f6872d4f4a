package app.diary.sync

import android.view.MotionEvent
import com.lp.diary.time.lock.feature.toolbar.InputToolBar
import com.lp.diary.time.lock.feature.toolbar.InputToolBarTask
import com.tencent.mm.opensdk.modelbiz.a_2
import touchrecord.TouchPoint

// CallbackHub's kinds 1, 2 and 3 and up, moved verbatim: no call site builds
// CallbackHub with a kind other than 0, and InputToolBarTask, TouchActionHost, CursorTouchTracker
// and touchrecord.TouchPoint exist nowhere in the tree. Stays in pending.
private fun CallbackHub.selectionChangedUnreached(start: Int, end: Int) {
        when (kind) {
            else -> {
                val toolBar = target as InputToolBar
                toolBar.selectionRange = Pair(start, end)
                toolBar.onSelectionUpdated()
                // A collapsed selection (caret only) resets the mode to 0. A real range reapplies
                // the stored mode and refreshes the style buttons.
                if (start == end) {
                    toolBar.applySelectionMode(0)
                } else {
                    toolBar.applySelectionMode(toolBar.selectionMode)
                    toolBar.refreshStyleButtons()
                }
                // Replace any pending refresh with a fresh delayed one
                val pending = toolBar.pendingTask
                val handler = toolBar.uiHandler
                // Cancelling the previous task first means a burst of selection changes yields one
                // refresh, 100 ms after the last change.
                if (pending != null) {
                    handler.removeCallbacks(pending)
                }
                val task = InputToolBarTask(toolBar, 3)
                toolBar.pendingTask = task
                handler.postDelayed(task, 100L)
            }
        }
}

private fun CallbackHub.editorTouchUnreached(event: MotionEvent?) {
        when (kind) {
            1 -> {
                val state = (target as TouchActionHost).state
                if (state != null) {
                    state.run()
                }
            }
            2 -> {
                // A null event throws here for kind 2. Action 0 is ACTION_DOWN, so only the first
                // contact of a gesture is recorded.
                if (event!!.action == 0) {
                    val rawX = event.rawX
                    val rawY = event.rawY
                    val tracker = target as CursorTouchTracker
                    // Raw screen Y is shifted by the scroll offset, e.g. rawY 300 with
                    // scrollOffset 1200 gives 1500.
                    val cursorY = rawY + tracker.scrollOffset
                    val currentTimeMillis = System.currentTimeMillis()
                    tracker.lastTouch = TouchPoint(rawX, cursorY, currentTimeMillis)
                    val text = "cursorPos:$cursorY !!!!!"
                    a_2.s(Thread.currentThread().name, ":", text, "softinput2")
                }
            }
        }
}
