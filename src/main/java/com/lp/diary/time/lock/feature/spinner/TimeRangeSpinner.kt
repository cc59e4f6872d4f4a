package com.lp.diary.time.lock.feature.spinner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.lp.diary.time.lock.R
import app.databinding.TimeRangeBinding
import app.util5.AppUtils.Companion.setDebouncedClickListener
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
        // Clicks within 500 ms of each other are dropped; each accepted click selects index 3, the
        // last-7-days label.
        mViewBinding?.timeRangeLayout?.setDebouncedClickListener(500L) {
           setSelection(3)
        }
    }

    fun setSelection(index: Int) {
        // Valid range is 0..6; anything else falls back to 0, the all-time label. For example, 7
        // or -1 becomes 0.
        selectedIndex = if (index < 0 || index >= 7) 0 else index
        mViewBinding?.timeRangeText?.text = getLabel(selectedIndex)
    }

    /**
     * Index 0 and any unmatched index both map to the all-time label.
     */
    fun getLabel(index: Int): String {
        return when (index) {
            1 -> resources.getString(R.string.time_range_today)
            2 -> resources.getString(R.string.time_range_yesterday)
            3 -> resources.getString(R.string.time_range_last_7_days)
            4 -> resources.getString(R.string.time_range_last_30_days)
            5 -> resources.getString(R.string.time_range_last_90_days)
            6 -> resources.getString(R.string.time_range_last_year)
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
