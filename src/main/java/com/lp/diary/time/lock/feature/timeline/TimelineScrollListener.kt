/*
 * On every scroll, passes the list's total vertical scroll offset to the fragment so it can set
 * the top bar's alpha; scroll state changes are ignored.
 */
package com.lp.diary.time.lock.feature.timeline

import androidx.recyclerview.widget.RecyclerView

class TimelineScrollListener(val fragment: TimelineFragment) : RecyclerView.OnScrollListener() {
    
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val verticalScrollOffset = recyclerView.computeVerticalScrollOffset()

        fragment.updateTopBarAlpha(verticalScrollOffset)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
}
