package com.lp.diary.time.lock.data.cloud

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView

/**
 * A load-state listener told apart by [kind]. Kind 22 (TimelineFragment) is added to the
 * timeline's paging adapter with the timeline's RecyclerView as [target].
 */
class RefreshScrollToTopListener(val kind: Int, val target: Any?) : (CombinedLoadStates) -> Unit {
    private var refreshing = false

    override fun invoke(states: CombinedLoadStates) {
        when (kind) {
            22 -> {
                val list = target as RecyclerView
                when (states.refresh) {
                    is LoadState.Loading -> refreshing = true
                    is LoadState.Error -> refreshing = false
                    is LoadState.NotLoading -> if (refreshing) {
                        // A reload (new filter or new data) has just landed: the list goes back to
                        // its top and the sticky month header is drawn again for the new rows.
                        refreshing = false
                        list.scrollToPosition(0)
                        list.invalidateItemDecorations()
                    }
                }
            }
            else -> throw IllegalArgumentException("Unknown RefreshScrollToTopListener kind $kind")
        }
    }
}
