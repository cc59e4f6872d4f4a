package com.lp.diary.time.lock.feature.timeline

import androidx.lifecycle.Observer
import androidx.paging.PagingData
import app.diary.timeline.DiaryListItem as TimelineItem

/**
 * Data is submitted against the fragment lifecycle; an emission that arrives while the adapter is
 * null is dropped.
 */
class PagingDataObserver(val fragment: TimelineFragment) : Observer<PagingData<TimelineItem>> {

    /**
     * Called when the data is changed.
     * @param value  The new data
     */
    override fun onChanged(value: PagingData<TimelineItem>) {
        (fragment.adapter)?.let { adapter ->
            adapter.submitData(fragment.lifecycle, value)
        }
    }

}
