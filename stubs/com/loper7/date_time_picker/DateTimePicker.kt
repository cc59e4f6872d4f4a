// Stand-in for DateTimePicker (com.loper7.date_time_picker), which no registry here serves: a row
// of number wheels for the fields of a date and time (0 year, 1 month, 2 day, 3 hour, 4 minute,
// 5 second), kept between a minimum and a maximum time; it reports the time picked in ms.
package com.loper7.date_time_picker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.loper7.date_time_picker.number_picker.NumberPicker
import java.util.Calendar

open class DateTimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val calendarFields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
    )
    private val pickers = Array(6) { NumberPicker(context) }
    private var displayTypes = intArrayOf(0, 1, 2, 3, 4, 5)
    private var minMillisecond = 0L
    private var maxMillisecond = Long.MAX_VALUE
    private val calendar = Calendar.getInstance()
    private var onDateTimeChanged: ((Long) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        pickers.forEachIndexed { type, picker ->
            picker.setOnValueChangedListener { _, _, newVal ->
                calendar.set(calendarFields[type], if (type == 1) newVal - 1 else newVal)
                clampAndRefresh()
                onDateTimeChanged?.invoke(calendar.timeInMillis)
            }
        }
        setDisplayType(displayTypes)
    }

    /** Shows the wheels of the given fields, in this order. */
    fun setDisplayType(types: IntArray) {
        displayTypes = types
        removeAllViews()
        for (type in types) {
            addView(pickers[type], LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        clampAndRefresh()
    }

    /** Field labels are drawn by the library only; there are none here. */
    fun showLabel(show: Boolean) {}

    /** The wheels' text sizes are the platform picker's own here. */
    fun setTextSize(normal: Int, selected: Int) {}

    fun setTextColor(color: Int) {}

    fun setThemeColor(color: Int) {}

    fun setDividerColor(color: Int) {}

    fun setWrapSelectorWheel(wrap: Boolean) {
        pickers.forEach { it.setWrapSelectorWheel(wrap) }
    }

    fun setMinMillisecond(millisecond: Long) {
        minMillisecond = millisecond
        clampAndRefresh()
    }

    fun setMaxMillisecond(millisecond: Long) {
        maxMillisecond = millisecond
        clampAndRefresh()
    }

    fun setDefaultMillisecond(millisecond: Long) {
        calendar.timeInMillis = millisecond
        clampAndRefresh()
    }

    fun getPicker(type: Int): NumberPicker? = if (type in displayTypes) pickers[type] else null

    fun getMillisecond(): Long = calendar.timeInMillis

    fun setOnDateTimeChangedListener(listener: (Long) -> Unit) {
        onDateTimeChanged = listener
    }

    private fun clampAndRefresh() {
        if (minMillisecond <= maxMillisecond) {
            calendar.timeInMillis = calendar.timeInMillis.coerceIn(minMillisecond, maxMillisecond)
        }
        val min = Calendar.getInstance().apply { timeInMillis = minMillisecond }
        val max = Calendar.getInstance().apply { timeInMillis = maxMillisecond }
        pickers[0].apply {
            minValue = min.get(Calendar.YEAR)
            maxValue = max.get(Calendar.YEAR).coerceAtLeast(minValue)
            value = calendar.get(Calendar.YEAR)
        }
        setRange(1, 1, 12, calendar.get(Calendar.MONTH) + 1)
        setRange(2, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        setRange(3, 0, 23, calendar.get(Calendar.HOUR_OF_DAY))
        setRange(4, 0, 59, calendar.get(Calendar.MINUTE))
        setRange(5, 0, 59, calendar.get(Calendar.SECOND))
    }

    private fun setRange(type: Int, min: Int, max: Int, value: Int) {
        val picker = pickers[type]
        picker.minValue = min
        picker.maxValue = max
        picker.value = value
    }
}
