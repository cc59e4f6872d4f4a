package app.timestamp

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Timestamp style that states the day relative to now ("Today", "Yesterday", "3 days ago", …,
 * in the device's language) followed by the 24-hour time, e.g. "Yesterday 14:05".
 * Built by ArchiveUtils.createDateParsers beside the other styles; like TodayAMPM and
 * WeekAndTime it is a premium style.
 */
data class RelativeTimestampItem(
    override val isPro: Boolean = true,
) : ContentPageItem {
    override fun format(d: Date): String {
        val day = DateUtils.getRelativeTimeSpanString(
            d.time,
            System.currentTimeMillis(),
            DateUtils.DAY_IN_MILLIS
        )
        return "$day ${SimpleDateFormat("HH:mm").format(d)}"
    }
}
