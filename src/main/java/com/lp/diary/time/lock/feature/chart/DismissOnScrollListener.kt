package com.lp.diary.time.lock.feature.chart

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** Closes the TagMoodNumBar's bar popup as soon as the bar list scrolls. */
class DismissOnScrollListener(private val bar: TagMoodNumBar) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dx != 0 || dy != 0) bar.dismissPopup()
    }
}

/** Closes the TagMoodNumBar's bar popup when a touch goes down on the list; the touch goes on. */
class DismissOnTouchListener(private val bar: TagMoodNumBar) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) bar.dismissPopup()
        return false
    }
}
