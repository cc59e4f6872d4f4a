package com.lp.diary.time.lock.feature.chart

import app.databinding.MoodTrackBinding
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import databinding.DiaryDataSummaryBinding
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The charts tab of HomeActivity over the three saved entries: the summary card counts entries,
 * days and photos; the mood card counts the days by mood (happy and calm both count as good days).
 */
@RunWith(RobolectricTestRunner::class)
class ChartFragmentTest {

    /** The home screen is closed: a live one observes the process-wide diary state in later tests. */
    @After
    fun closeHome() = HomeDiaries.closeHomes()

    @Test
    fun theChartsCountTheEntriesDaysPhotosAndMoods() {
        HomeDiaries.saveThree()
        val home = HomeDiaries.startHome()
        home.binder.viewPager.currentItem = 2
        idleUntil({ "the charts tab" }) { home.supportFragmentManager.fragments.any { it is ChartFragment && it.view != null } }
        val chart = home.supportFragmentManager.fragments.filterIsInstance<ChartFragment>().single().binding!!
        val summary = chart.summary.mViewBinding as DiaryDataSummaryBinding
        val moods = chart.moodTrackView.mViewBinding as MoodTrackBinding
        idleUntil({ "the entries counted: days " + summary.totalDaysCount.text + ", entries " + summary.totalCharactersCount.text }) {
            summary.totalDaysCount.text.toString() == "2"
        }
        // ChartFragment.refreshStats puts the entry count in the view bound as totalCharactersCount.
        assertEquals("3", summary.totalCharactersCount.text.toString())
        assertEquals("1", summary.mediaNum.text.toString())
        idleUntil({ "the mood card: good " + moods.valuePositive.text + ", bad " + moods.valueNegative.text }) {
            moods.valuePositive.text.toString() == "100%"
        }
        assertEquals("0%", moods.valueNegative.text.toString())
    }
}
