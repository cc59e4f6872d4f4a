/*
 * Lets a scroll view in the calendar dialog turn horizontal swipes into month changes while
 * vertical drags still scroll. ACTION_DOWN (0) records the start point. A move (2) that passes the
 * touch slop and runs more horizontal than vertical claims the gesture and stops the parent from
 * intercepting. onTouchEvent repeats that check for moves that reach it directly, then consumes
 * the drag until ACTION_UP (1) or ACTION_CANCEL (3).
 */
package app.notebook.ui

import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView
import com.lp.diary.time.lock.feature.notebook.NotebookActivity

class SwipeScrollView(outer: NotebookCalendarDialog, context: NotebookActivity) :
    ScrollView(context) {
    private val dialog: NotebookCalendarDialog = outer
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    public override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            0 -> {
                downX = event.x
                downY = event.y
                dragging = false
            }
            2 -> {
                val dx = kotlin.math.abs(event.x - downX)
                val dy = kotlin.math.abs(event.y - downY)
                if (dx > ViewConfiguration.get(context).scaledTouchSlop && dx > dy) {
                    dragging = true
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    public override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == 2 && !dragging) {
            val dx = kotlin.math.abs(event.x - downX)
            val dy = kotlin.math.abs(event.y - downY)
            if (dx > ViewConfiguration.get(context).scaledTouchSlop && dx > dy) {
                dragging = true
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }
        if (!dragging) {
            return super.onTouchEvent(event)
        }
        if (event.actionMasked == 1 || event.actionMasked == 3) {
            // Only a lift at least 48 dp from the start changes the month; a cancel just ends the
            // drag.
            if (event.actionMasked == 1 && kotlin.math.abs(event.x - downX) >= dialog.dpToPx(48)) {
                // Swipe direction, mirrored for right-to-left layouts.
                val swipedLeft = event.x < downX
                // Swiping from x=300 to x=100 gives shiftMonth(1) in left-to-right layouts and
                // shiftMonth(-1) in right-to-left ones.
                dialog.shiftMonth((if (swipedLeft) 1 else -1) * if (layoutDirection == LAYOUT_DIRECTION_RTL) -1 else 1)
            }
            dragging = false
            parent.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }
}
