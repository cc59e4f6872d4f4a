/*
 * A horizontal RecyclerView with an auto-scroll loop. autoScrollRunnable reposts itself through
 * the main-looper handler until the list leaves the idle state or reaches its end, with speed and
 * direction set by the setters. Touches go to a SummaryTouchListener built with this view.
 * touching, delayAfterClick, listener and isAutoScrolling are public fields for that listener.
 */
package com.lp.diary.time.lock.feature.summary

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class LoopingRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var scrollForward: Boolean = true
    private var scrollSpeed: Int = 2
    /**
     * In milliseconds; the default is 8000.
     */
    @JvmField var delayAfterClick: Long = 8000
    @JvmField var touching = false
    @JvmField var listener: SummaryListener? = null
    @JvmField var isAutoScrolling = false

    @JvmField val loopHandler = Handler(Looper.getMainLooper())
    /**
     * This is the same Handler object as loopHandler, so callbacks posted or removed through
     * either name affect both.
     */
    @JvmField val scrollHandler: Handler = loopHandler

    /**
     * Only moves while the list is idle. Each tick scrolls scrollSpeed px in the set direction,
     * then waits 30 ms and one animation frame. The loop stops once the end in that direction is
     * reached.
     */
    @JvmField val autoScrollRunnable: Runnable = Runnable {
        if (scrollState != SCROLL_STATE_IDLE) { isAutoScrolling = false; return@Runnable }
        if (canScrollHorizontally(if (scrollForward) 1 else -1)) {
            scrollBy(if (scrollForward) scrollSpeed else -scrollSpeed, 0)
            // The wait is 30 ms plus a frame, so a speed of 2 px moves at most about 66 px per
            // second.
            loopHandler.postDelayed({
                ViewCompat.postOnAnimation(this@LoopingRecyclerView, autoScrollRunnable)
            }, 30)
        } else {
            isAutoScrolling = false
        }
    }

    init {
        addOnItemTouchListener(SummaryTouchListener(this))
    }

    fun setDelayAfterClick(delay: Long) {
        delayAfterClick = delay
    }

    fun setLoopingRecyclerViewListener(listener: SummaryListener) {
        this.listener = listener
    }

    fun setScrollDirection(forward: Boolean) {
        scrollForward = forward
    }

    fun setScrollSpeed(speed: Int) {
        scrollSpeed = speed
    }
}
