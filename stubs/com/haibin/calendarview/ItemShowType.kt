// Stand-in for the app's copy of CalendarView (com.haibin.calendarview), which no registry here
// serves: what a day cell of the calendar shows (its number only, a picture of the day, or the
// day's mood), with the code under which the choice is saved.
package com.haibin.calendarview

enum class ItemShowType(val code: Int) {
    NORMAL(0),
    PICTURE(1),
    MOOD(2);

    companion object {
        @JvmStatic
        fun getItemShowTypeByCode(code: Int?): ItemShowType? = entries.firstOrNull { it.code == code }
    }
}
