/*
 * Holds the chart screen's diary list and the two chosen time ranges, and turns a range code into
 * start and end timestamps. The setters persist a changed range to shared preferences and always
 * store it in the field, which ChartDataLoadCoroutine and buildMoodMap then read through
 * getTimeRange. getTimeRange maps codes 0 to 6 onto a window relative to the current time, or onto
 * the period before it, and buildMoodMap classifies each day of the trend window by mood on a
 * background dispatcher.
 */
package com.lp.diary.time.lock.feature.chart

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.util.AppContextProvider
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import com.lp.diary.time.lock.database.table.Diary
import java.util.Calendar

class ChartViewModel : ViewModel() {
    val liveData: MutableLiveData<List<Diary>?> = MutableLiveData()

    /** The DAO's diary list that ChartFragment feeds into liveData; replaced on each view creation. */
    var sourceLiveData: androidx.lifecycle.LiveData<*>? = null

    // 趋势视图的时间范围
    @JvmField
    var trendTimeRange: Int = 0

    // 心情标签条的时间范围
    @JvmField
    var weatherTimeRange: Int = 0

    /**
     * 设置心情趋势的时间范围
     * @param range 时间范围类型
     */
    fun setTrendTimeRange(range: Int) {
        // Only a change is written to preferences; the field below is assigned either way, so
        // repeated calls with the same value cause no write.
        if (range != trendTimeRange) {
            // PrefsStore is created lazily on first use, bound to the app's private shared
            // preferences named after the package plus "_preferences"; the same block appears in
            // setWeatherTimeRange and SummaryClickListener.
            if (PrefsStore.instance == null) {
                val context = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = context.applicationContext
                    .getSharedPreferences(context.packageName + "_preferences", android.content.Context.MODE_PRIVATE)
                PrefsStore.instance = store
            }
            PrefsStore.instance!!
            // The range is stored under a fixed key, so the saved value outlives this view model.
            PrefsStore.putInt(range, "MOOD_TREND_TIME_RANGE")
        }
        trendTimeRange = range
    }

    /**
     * 设置心情追踪标签栏的时间范围
     * @param range 时间范围类型
     */
    fun setWeatherTimeRange(range: Int) {
        if (range != weatherTimeRange) {
            if (PrefsStore.instance == null) {
                val context = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = context.applicationContext
                    .getSharedPreferences(context.packageName + "_preferences", android.content.Context.MODE_PRIVATE)
                PrefsStore.instance = store
            }
            PrefsStore.instance!!
            // Same write under the tag bar's own key, so the two ranges are stored independently.
            PrefsStore.putInt(range, "WEATHER_MOOD_TAGBAR_TIME_RANGE")
        }
        weatherTimeRange = range
    }

    /**
     * The mood of each day with diaries inside the trend's time range, keyed by the day's start:
     * a short date label and the day's mood, -1 for a positive day (mean mood score above 0),
     * 1 for a negative one (below 0) and 0 for neutral. Each diary adds the mean of its own mood
     * scores, as in the trend; days without scored moods are left out.
     */
    suspend fun buildMoodMap(
        context: android.content.Context,
        diaryDayMap: LinkedHashMap<Long, List<Diary?>>,
    ): Map<Long, Pair<String, Int>> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) {
        // Days are kept only when their key lies inside the current trend window, both ends
        // inclusive.
        val range = getTimeRange(trendTimeRange, false)
        // Mood scores come from the loader's cache; a mood id missing from it contributes nothing.
        val cachedMoods = mood.loader.MoodLoaderManager.getMoodsFromCache()
        // Labels are month/day, formatted in the first locale of the resource configuration.
        val format = java.text.SimpleDateFormat("MM/dd", context.resources.configuration.locales[0])
        val result = LinkedHashMap<Long, Pair<String, Int>>()
        for ((day, diaries) in diaryDayMap) {
            if (day < range.first || day > range.second) continue
            var sum = 0f
            var count = 0
            for (diary in diaries) {
                // Null diaries and diaries without normal mood ids are skipped and do not count
                // toward the day's average.
                val ids = diary?.getNormalMoodIds() ?: continue
                if (ids.isEmpty()) continue
                val scores = app.common2.ValueProvider.parseTagIds(ids, true, com.lp.diary.time.lock.feature.tag.TagType.MOOD)
                    .mapNotNull { uid -> cachedMoods.firstOrNull { it.uuid == uid }?.score }
                if (scores.isEmpty()) continue
                // Each diary adds its own mean, so the day's value is a mean of means: diary
                // scores [2, 0] and [-1] give 1 and -1, whose mean 0 makes the day neutral (0).
                sum += scores.sum() / scores.size
                count++
            }
            if (count == 0) continue
            val mean = sum / count
            val mood = if (mean > 0f) -1 else if (mean < 0f) 1 else 0
            result[day] = Pair(format.format(java.util.Date(day)), mood)
        }
        result
    }

    companion object {

        /**
         * 获取时间范围
         * @param timeRange 时间范围类型
         * @param isPrevious 是否获取上一个时间范围
         * @return Pair<开始时间, 结束时间>
         */
        fun getTimeRange(timeRange: Int, isPrevious: Boolean): Pair<Long, Long> {
            // Every range is taken relative to the moment of the call, so the same code gives
            // different windows at different times.
            val currentTime = System.currentTimeMillis()

            return when (timeRange) {
                0 -> { // 最近7天
                    val currentRange = DateTimeHelper.getRecentDaysRange(7, currentTime)
                    if (isPrevious) {
                        // The previous window comes from calling the same helper for an instant
                        // one second before the current window's start; cases 1 to 5 repeat this
                        // with their own helper.
                        val previousTime = currentRange.first - 1000
                        DateTimeHelper.getRecentDaysRange(7, previousTime)
                    } else {
                        currentRange
                    }
                }

                1 -> { // 最近30天
                    val currentRange = DateTimeHelper.getRecentDaysRange(30, currentTime)
                    if (isPrevious) {
                        val previousTime = currentRange.first - 1000
                        DateTimeHelper.getRecentDaysRange(30, previousTime)
                    } else {
                        currentRange
                    }
                }

                2 -> { // 最近90天
                    val currentRange = DateTimeHelper.getRecentDaysRange(90, currentTime)
                    if (isPrevious) {
                        val previousTime = currentRange.first - 1000
                        DateTimeHelper.getRecentDaysRange(90, previousTime)
                    } else {
                        currentRange
                    }
                }

                3 -> { // 本周
                    val currentRange = DateTimeHelper.getWeekRange(currentTime)
                    if (isPrevious) {
                        val previousTime = currentRange.first - 1000
                        DateTimeHelper.getWeekRange(previousTime)
                    } else {
                        currentRange
                    }
                }

                4 -> { // 本月
                    val currentRange = DateTimeHelper.getMonthRange(currentTime)
                    if (isPrevious) {
                        val previousTime = currentRange.first - 1000
                        DateTimeHelper.getMonthRange(previousTime)
                    } else {
                        currentRange
                    }
                }

                5 -> { // 今年
                    val currentRange = DateTimeHelper.getYearRange(currentTime)
                    if (isPrevious) {
                        val previousTime = currentRange.first - 1000
                        DateTimeHelper.getYearRange(previousTime)
                    } else {
                        currentRange
                    }
                }

                6 -> { // 全部
                    // "All" runs from epoch 0 to 23:59:59.999 on the calendar's day; isPrevious is
                    // ignored, so the previous range equals the current one and the trend
                    // comparison shows no change.
                    val calendar = DateTimeHelper.createWeekCalendar()
                    calendar.set(Calendar.HOUR_OF_DAY, 23)
                    calendar.set(Calendar.MINUTE, 59)
                    calendar.set(Calendar.SECOND, 59)
                    calendar.set(Calendar.MILLISECOND, 999)
                    Pair(0L, calendar.timeInMillis)
                }

                else -> { // 默认使用最近7天
                    // Unknown codes fall back to the last seven days and also ignore isPrevious.
                    DateTimeHelper.getRecentDaysRange(7, currentTime)
                }
            }
        }
    }
}
