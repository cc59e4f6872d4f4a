package app.diary.sync

import android.view.MotionEvent
import android.view.View
import attachments.AttachmentHandler
import com.lp.diary.time.lock.feature.toolbar.InputToolBar
import com.lp.diary.time.lock.feature.toolbar.InputToolBarTask
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import com.tencent.mm.opensdk.modelbiz.a_2
import richeditor.ContentChangeListener
import touchrecord.TouchPoint
import java.io.File

/**
 * Shared listener whose behaviour depends on [kind]; [target] is the object the chosen behaviour works on.
 */
class CallbackHub(
    val kind: Int,
    val target: Any
) : ContentChangeListener {
    override fun onContentLengthChanged(length: Int) {
    }

    /**
     * Kinds 0, 1 and 2 ignore selection changes. Any other kind casts target to InputToolBar and
     * throws if it is anything else.
     */
    override fun onSelectionChanged(start: Int, end: Int) {
        when (kind) {
            0, 1, 2 -> {
            }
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

    override fun onEditorTouch(v: View?, event: MotionEvent?) {
        when (kind) {
            0 -> {
            }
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
            else -> {
            }
        }
    }

    override fun onSoundLongClick(richSoundLayoutView: RichSoundLayoutView, active: Boolean, value: String?) {
    }

    override fun onMediaRemoved(p: String?) {
        when (kind) {
            // A null path makes the File constructor throw.
            0 -> (target as AttachmentHandler).handleFile(File(p))
        }
    }
}
