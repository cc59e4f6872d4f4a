package app.calendar

import androidx.lifecycle.MutableLiveData

/**
 * Calendar page state shared across the process: set to true when the calendar tab is opened from
 * the bottom bar, so the calendar page knows it should refresh.
 */
object CalendarState {
    @JvmField
    val lastNeedUpdateCalendar = MutableLiveData<Boolean>()
}
