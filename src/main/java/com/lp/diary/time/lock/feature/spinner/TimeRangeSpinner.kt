package com.lp.diary.time.lock.feature.spinner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.lp.diary.time.lock.R
import app.databinding.TimeRangeBinding
import app.util5.AppUtils.Companion.setDebouncedClickListener
import com.lp.diary.time.lock.feature.timeline.style.ActivityActionHandler
import ui.base.BindingConstraintLayout

class TimeRangeSpinner : BindingConstraintLayout<TimeRangeBinding> {

    companion object {
        val DAY_INDICES = intArrayOf(0, 1, 3, 4, 5, 6)
    }

    var selectedIndex = 0
    var onSelected: Function1<Any?, Any?>? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, null)

    override fun initBinding() {
        super.initBinding()
        // Clicks within 500 ms of each other are dropped; each accepted click shows the sheet of
        // ranges (ActivityActionHandler 1), whose pick is selected and handed to onSelected.
        mViewBinding?.timeRangeLayout?.setDebouncedClickListener(500L, ActivityActionHandler(1, this))
    }

    fun setSelection(index: Int) {
        // Valid range is 0..6; anything else falls back to 0, the last-7-days label. For example,
        // 7 or -1 becomes 0.
        selectedIndex = if (index < 0 || index >= 7) 0 else index
        mViewBinding?.timeRangeText?.text = getLabel(selectedIndex)
    }

    /**
     * The label of the range ChartViewModel.getTimeRange gives for [index]; 6 and any unmatched
     * index map to the all-time label.
     */
    fun getLabel(index: Int): String {
        return when (index) {
            0 -> resources.getString(R.string.time_range_last_7_days)
            1 -> resources.getString(R.string.time_range_last_30_days)
            2 -> resources.getString(R.string.time_range_last_90_days)
            3 -> resources.getString(R.string.time_range_this_week)
            4 -> resources.getString(R.string.time_range_this_month)
            5 -> resources.getString(R.string.time_range_this_year)
            else -> resources.getString(R.string.time_range_all_time)
        }
    }


    override fun getViewBinding(): TimeRangeBinding {
        // attachToParent is true, so the inflated layout is added to this view.
        return TimeRangeBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }

}
