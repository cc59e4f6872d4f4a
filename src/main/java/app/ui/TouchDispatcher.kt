/*
 * Routes touches to one of three targets through a single View.OnTouchListener. For a spinner, it
 * consumes outside touches and hands them to the spinner's outside listener. For a rich editor, it
 * forwards every event to the editor's listeners without consuming it. For a list layout, it
 * consumes all events and, on a finger lift, moves the cursor in the row under the touch and shows
 * the keyboard.
 */
package app.ui

import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import app.calveno.binding.GroupBinding
import app.lifecycle.task.LockUtils
import app.calveno.CalveNoItemView
import app.calveno.CalveNoListLayoutView
import app.util5.AppUtils.Companion.getScreenLocation
import app.wrapper.TaggedWrapper
import com.dylanc.longan.windowInsetsControllerCompat
import com.skydoves.powerspinner.PowerSpinnerView
import richeditor.view.HyperTextEditorView
import richeditor.view.RichEditorHost

/**
 * kind chooses the branch and fixes the required type of target: 0 a PowerSpinnerView, 1 a
 * RichEditorHost, any other value a CalveNoListLayoutView.
 */
class TouchDispatcher(private val kind: Int, private val target: Any) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (kind) {
            0 -> {
                // Both arguments are required in this branch, so a null view or event throws
                // NullPointerException.
                val touchedView = v!!
                val touchEvent = event!!
                val spinner = target as PowerSpinnerView
                if (touchEvent.action == MotionEvent.ACTION_OUTSIDE) {
                    val outsideListener = spinner.spinnerOutsideTouchListener
                    if (outsideListener != null) {
                        @Suppress("UNCHECKED_CAST")
                        (outsideListener as (View, MotionEvent) -> Any?)
                            .invoke(touchedView, touchEvent)
                    }
                    // ACTION_OUTSIDE is consumed even when no outside listener is set.
                    return true
                }
                return false
            }

            1 -> {
                val editor = target as RichEditorHost
                val callback = editor.getRichEditorInnerCallback()
                if (callback != null) {
                    val wrapper = callback as TaggedWrapper
                    if (event != null) {
                        // The callback must be a TaggedWrapper around a HyperTextEditorView, or
                        // these casts throw.
                        val hyper = wrapper.target as HyperTextEditorView
                        for (listener in hyper.listeners) {
                            // v is passed on as received and may be null.
                            listener.onEditorTouch(v, event)
                        }
                    }
                }
                // Never consumes the event, so the editor still handles the touch itself.
                return false
            }

            else -> {
                // Only ACTION_UP acts, but this branch returns true for every event, so down and
                // move events are consumed too.
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    val layoutView = target as CalveNoListLayoutView
                    if (layoutView.isEnabled && layoutView.editable) {
                        val binding = layoutView.mViewBinding as GroupBinding?
                        if (binding != null) {
                            binding.container.children.forEach { child ->
                                val top = child.getScreenLocation().second
                                val height = child.height + top
                                // The second component of getScreenLocation is taken as the row's
                                // top. For example, top 400 and height 120 match rawY from 400 to
                                // 520 inclusive, so a rawY on a shared edge matches both rows.
                                if (event.rawY >= child.getScreenLocation().second && event.rawY <= height) {
                                    (child as? CalveNoItemView)?.getTodoEditText()?.let { editText ->
                                        LockUtils.moveCursorToEnd(editText)
                                    }
                                    val view = child as? CalveNoItemView
                                    if (view != null) {
                                        // The keyboard is shown only when the row yields a
                                        // controller. A row without one still gets the cursor
                                        // move.
                                        val controller = view.windowInsetsControllerCompat
                                        if (controller != null) {
                                            controller.show(androidx.core.view.WindowInsetsCompat.Type.ime())
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return true
            }
        }
    }
}
