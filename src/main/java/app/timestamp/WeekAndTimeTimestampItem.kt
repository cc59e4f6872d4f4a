/*
 * Pro timestamp option that gives the date's weekday label, a space, then 24-hour HH:mm time.
 */
package app.timestamp

import app.common2.DateTimeHelper
import app.common2.DateTimeHelper.Companion.toWeekdayIndex
import java.text.SimpleDateFormat
import java.util.Date

data class WeekAndTimeTimestampItem(
    override val isPro: Boolean = true,
) : ContentPageItem {
    override fun format(d: Date): String {
        val f = DateTimeHelper.createWeekCalendar().apply { time = d }.let {
            DateTimeHelper.getWeekLabel(it.toWeekdayIndex())
        }

        return "$f ${SimpleDateFormat("HH:mm").format(d)}"
    }
}
