package mood.loader

import android.graphics.Bitmap
import app.common.util.AppContextProvider
import app.thumbs.CalendarThumbs
import com.lp.diary.time.lock.database.table.Diary
import java.util.Calendar

/**
 * Builds the mood icons of the month that holds dateTime (MoodLoaderManager.refreshMonthMoodMap
 * posts it to the task thread) and posts them to MoodLoaderManager.loadStateLiveData. Each day
 * shows the mood of its last diary that has one; days without a mood are left out.
 */
class MonthMoodRefreshTask(private val dateTime: Long) : Runnable {

    override fun run() {
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateTime
        cal.set(Calendar.DAY_OF_MONTH, 1)
        startOfDay(cal)
        val monthStart = cal.timeInMillis
        cal.add(Calendar.MONTH, 1)
        val monthEnd = cal.timeInMillis - 1
        val moods = LinkedHashMap<Long, Bitmap>()
        val icons = HashMap<String, Bitmap?>()
        // Diaries come in ascending showTime, so a later diary of the same day replaces the icon.
        CalendarThumbs.queryDiariesInRange(Pair(monthStart, monthEnd)) { value ->
            val diary = value as Diary
            val mood = MoodLoaderManager.findMoodByTagIds(diary.moodIds)
            if (mood != null) {
                val path = mood.getCoreAssetPath(false)
                val icon = icons.getOrPut(path) { AppContextProvider.loadBitmap(path) }
                if (icon != null) {
                    val day = Calendar.getInstance()
                    day.timeInMillis = diary.showTime
                    startOfDay(day)
                    moods[day.timeInMillis] = icon
                }
            }
            Unit
        }
        MoodLoaderManager.loadStateLiveData.postValue(MoodMapCache(moods, dateTime))
    }

    private fun startOfDay(cal: Calendar) {
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
    }
}
