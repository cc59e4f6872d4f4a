package com.lp.diary.time.lock.feature.chart

import app.common2.DateTimeHelper
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.home.HomeDiaries
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The mood trend's day rule (ChartViewModel.buildMoodMap) over the default moods (happy 1.5,
 * not bad 0.5, normal 0, unhappy -1): each entry adds the mean of its mood scores, a day is good
 * (-1) above 0, bad (1) below and neutral (0) at 0; days outside the trend's range or without a
 * known mood are left out.
 */
@RunWith(RobolectricTestRunner::class)
class MoodTrendRulesTest {
    private val day = 86_400_000L

    private fun entry(moods: String, time: Long) = Diary(
        uuid = "e$time$moods", title = "", smallContent = "x", richContent = "", createTime = time, lastUpdateTime = time,
        showTime = time, globalTextSize = 16, globalTextColor = "#000000", globalLineSpaceScale = 1f, globalTextSpaceScale = 1f,
        globalAlignGravity = 0, labIds = "", weatherIds = "", moodIds = moods, noteBookIds = "", bgId = "", textNum = 1, status = 1
    )

    /** The trend over the last 7 days (range 0) of the given days, keyed by day start. */
    private fun trend(vararg days: Pair<Long, List<String>>): Map<Long, Int> {
        HomeDiaries.startApp()
        val model = ChartViewModel().apply { trendTimeRange = 0 }
        val map = LinkedHashMap<Long, List<Diary?>>()
        for ((start, moods) in days) map[start] = moods.map { entry(it, start + 3_600_000L) }
        return runBlocking { model.buildMoodMap(RuntimeEnvironment.getApplication(), map) }.mapValues { it.value.second }
    }

    private val today = DateTimeHelper.startOfToday()

    @Test
    fun aDayIsGoodBadOrNeutralByItsMeanScore() {
        val result = trend(
            today to listOf("happy", "unhappy"),           // 1.5 and -1: mean 0.25
            today - day to listOf("unhappy", "normal"),    // -1 and 0
            today - 2 * day to listOf("normal"),
            today - 3 * day to listOf("notbad_unhappy"),   // one entry, its own mean -0.25
        )
        assertEquals(mapOf(today to -1, today - day to 1, today - 2 * day to 0, today - 3 * day to 1), result)
    }

    @Test
    fun daysOutsideTheRangeOrWithoutAKnownMoodAreLeftOut() {
        val result = trend(
            today - 10 * day to listOf("happy"),
            today - day to listOf("no-such-mood", ""),
            today to listOf("fill"),
        )
        assertEquals(mapOf(today to -1), result)
    }

    /** The trend (MoodTrendCalculator) starts at the first mood day: three days give three points. */
    @Test
    fun theTrendHasAPointForEachDayWithMoods() {
        HomeDiaries.startApp()
        val map = LinkedHashMap<Long, List<Diary>>()
        for ((start, mood) in listOf(today - 2 * day to "happy", today - day to "normal", today to "unhappy")) {
            map[start] = listOf(entry(mood, start + 3_600_000L))
        }
        val info = MoodTrendInfo.Companion.calculateMoodTrend(ChartViewModel.getTimeRange(0, false), map, 0)
        assertEquals(listOf(1.5f, 0f, -1f), info.moodPercentScoreList)
    }
}
