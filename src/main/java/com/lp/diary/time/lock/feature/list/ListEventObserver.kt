package com.lp.diary.time.lock.feature.list

import androidx.lifecycle.Observer

/**
 * An observer told apart by [kind]. Its one caller (TimelineFragment, kind 3, on
 * DiaryState.errorLiveData) captures nothing, so what it does can't be told from the call site.
 */
class ListEventObserver(val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        throw UnsupportedOperationException("ListEventObserver kind $kind: its body is not known from its call site")
    }
}
