package com.lp.diary.time.lock.data.cloud

import androidx.paging.CombinedLoadStates

/**
 * A load-state listener told apart by [kind]. Its one caller (TimelineFragment, kind 22, on the
 * timeline's RecyclerView) shows no more of it, so what it does can't be told from the call site.
 */
class CloudTaskCallback(val kind: Int, val target: Any?) : (CombinedLoadStates) -> Unit {
    override fun invoke(states: CombinedLoadStates) {
        throw UnsupportedOperationException("CloudTaskCallback kind $kind: its body is not known from its call site")
    }
}
