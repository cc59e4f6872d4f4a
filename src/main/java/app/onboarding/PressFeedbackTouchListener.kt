/*
 * Adds press feedback to a view through one touch listener whose integer mode picks the behaviour:
 * a scale or alpha animation, delegation to the import screen's press animation, or consuming
 * events outright. Modes 0 and 2 return true and so consume events. Every animating mode returns
 * false, so the view's own touch handling and its click listener still run.
 */
package app.onboarding

import android.view.MotionEvent
import android.view.View
import app.backup.thirdparty.ThirdPartyImportMoodAdapter
import app.view.ViewActionTask
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity

/**
 * Touch listener with several press-feedback behaviours, selected by [mode]
 */
internal class PressFeedbackTouchListener(private val mode: Int) : View.OnTouchListener {

    /**
     * The activity argument is not stored. It only selects mode 3.
     */
    constructor(activity: ThirdPartyImportSourceActivity) : this(3)

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return when (mode) {
            // Only move events are consumed, so the view still receives down and up events but
            // never sees drags.
            0 -> event.action == MotionEvent.ACTION_MOVE

            3 -> {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> ThirdPartyImportSourceActivity.animatePress(view, true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> ThirdPartyImportSourceActivity.animatePress(view, false)
                }
                false
            }

            // Mode 1 resets the scale to 1 on press and shrinks the view to 0.95 over 50ms on
            // release. ViewActionTask runs when that shrink ends.
            1 -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Cancelling first stops a still-running release animation from
                        // overwriting the reset scale.
                        view.animate().cancel()
                        view.scaleX = 1f
                        view.scaleY = 1f
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        view.animate().cancel()
                        view.animate()
                            .scaleX(0.95f).scaleY(0.95f)
                            .setDuration(50).setStartDelay(0).setInterpolator(null)
                            .withEndAction(ViewActionTask(2, view)).start()
                    }
                }
                false
            }

            // Consuming every event means the view's own onTouchEvent never runs, so clicks and
            // long clicks on it do not fire.
            2 -> true

            4 -> {
                // Return false so the event is not consumed
                when (event.actionMasked) {
                    // The view dims to 0.55 at once on press, and a 120ms fade restores full
                    // opacity on release or cancel.
                    MotionEvent.ACTION_DOWN -> view.setAlpha(0.55f)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.animate().alpha(1f).setDuration(120).start()
                }
                false
            }
            else -> {
                // Return false so the event is not consumed
                when (event.actionMasked) {
                    // Any mode outside 0 to 4 lands here: the view shrinks to 0.97 on press and
                    // returns to 1 on release, both over 120ms.
                    MotionEvent.ACTION_DOWN -> view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(120).setInterpolator(ThirdPartyImportMoodAdapter.SELECTED_INTERPOLATOR).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.animate().scaleX(1f).scaleY(1f).setDuration(120).setInterpolator(ThirdPartyImportMoodAdapter.SELECTED_INTERPOLATOR).start()
                }
                false
            }
        }
    }
}
