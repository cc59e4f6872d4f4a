/*
 * Pro timestamp option that joins the today string, a part-of-day string chosen by hour, and the
 * h:mm time.
 */
package app.timestamp

import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

data class TodayAMPMTimestampItem(
    override val isPro: Boolean = true,
) : ContentPageItem {
    override fun format(d: Date): String {
        val time = Calendar.getInstance().apply {
            setTime(d)
        }.get(Calendar.HOUR_OF_DAY).run {
            // Hour 14 falls in 12..17 and picks afternoon; hours 18 to 23 fall through to evening.
            when {
                this in 0..5 -> f.k(R.string.night)
                this in 6..11 -> f.k(R.string.morning)
                this in 12..17 -> f.k(R.string.afternoon)
                else -> f.k(R.string.evening)
            }
        }

        return "${f.k(R.string.today)} $time${SimpleDateFormat("h:mm").format(d)}"
    }
}
