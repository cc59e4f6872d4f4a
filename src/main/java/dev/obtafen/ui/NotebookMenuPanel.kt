/*
 * Lets the user drag the panel downward to dismiss it. onInterceptTouchEvent watches the gesture
 * and takes it over only for a clear downward pull. From then on, onTouchEvent moves the panel
 * with the finger and reports each offset to moved. On release it passes the close decision to
 * released. The down point and the velocity tracker are shared between the two handlers and reset
 * on each new gesture.
 */
package dev.obtafen.ui

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.LinearLayout
import kotlin.math.max
import kotlin.math.min

class NotebookMenuPanel(context: Context) : LinearLayout(context) {
    /**
     * These callbacks are set by the owner: canPull can veto a pull, moved receives the current
     * offset in pixels, and released receives whether to close.
     */
    var canPull: (Float) -> Boolean = { true }
    var moved: (Float) -> Unit = {}
    var released: (Boolean) -> Unit = {}

    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override fun onDetachedFromWindow() {
        velocityTracker?.recycle()
        velocityTracker = null
        animate().cancel()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                dragging = false
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                // A pull needs to move down past the touch slop and be more than 1.3 times as
                // steep as it is wide; 30px down and 20px across qualifies. canPull receives
                // roughly the down point in view coordinates.
                if (dy > touchSlop && dy > kotlin.math.abs(dx) * 1.3f && canPull((event.y - dy))) {
                    animate().cancel()
                    dragging = true
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        velocityTracker?.addMovement(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Raw screen coordinates are used so that moving the view does not shift the
                // measured distance. Upward motion is clamped to zero.
                translationY = max(0f, event.rawY - downY)
                moved(translationY)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.computeCurrentVelocity(1000)
                // Only ACTION_UP can close the panel. It closes past min(25% of height, 120dp),
                // which is 100px for a 400px panel at density 2. It also closes on a fling faster
                // than 900dp per second once the panel has moved past the slop.
                val shouldClose =
                    event.actionMasked == MotionEvent.ACTION_UP && (translationY
                            > min(
                        height * 0.25f,
                        120 * resources.displayMetrics.density
                    ) || (translationY > touchSlop && (velocityTracker?.yVelocity
                            ?: 0f) > 900 * resources.displayMetrics.density))
                velocityTracker?.recycle()
                velocityTracker = null
                dragging = false
                released(shouldClose)
                return true
            }
        }
        return true
    }
}
