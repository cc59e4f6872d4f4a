package com.lp.diary.time.lock.feature.chart

import android.graphics.drawable.GradientDrawable
import androidx.appcompat.app.AlertDialog
import app.databinding.DiaryRecentRecordBinding
import app.theme.transition.ThemeTransitionManager
import app.databinding.MoodTrackBinding
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.R
import databinding.ChartHistoryTagNumBarItemBinding
import mood.loader.MoodLoaderManager
import org.robolectric.shadows.ShadowDialog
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

    @Test
    fun aThemeEmissionKeepsTheRecordDaysHighlighted() {
        HomeDiaries.saveThree()
        val home = HomeDiaries.startHome()
        home.binder.viewPager.currentItem = 2
        idleUntil({ "the charts tab" }) { home.supportFragmentManager.fragments.any { it is ChartFragment && it.view != null } }
        val recent = home.supportFragmentManager.fragments.filterIsInstance<ChartFragment>().single().binding!!.recentDaysDataContainer
        val rows = (recent.mViewBinding as DiaryRecentRecordBinding).let { listOf(it.item1Row, it.item2Row, it.item3Row, it.item4Row, it.item5Row, it.item6Row, it.item7Row) }
        val themes = ThemeTransitionManager.instance.themeLiveData
        fun highlighted() = rows.count { (it.background as? GradientDrawable)?.color?.defaultColor == themes.value!!.highlightColor }
        // today and the day before have entries
        idleUntil({ "the record days highlighted: " + highlighted() }) { highlighted() == 2 }
        themes.value = themes.value
        assertEquals(2, highlighted())
    }

    private fun descriptions(view: android.view.View): List<String> =
        listOfNotNull(view.contentDescription?.toString()) +
            ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descriptions(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun theMoodBarsCountTheEntriesOfTheRangeTheLabelNames() {
        // the stored range is that of a fresh install (none: the first, the last 7 days)
        ProcessState.freshPrefs()
        HomeDiaries.saveThree()
        // a happy entry 20 days back: outside the last 7 days, inside the last 30
        HomeDiaries.save("7c9e6679-7425-40de-944b-e07fc1f90ae4", "Old walk", HomeDiaries.today - 20 * 86_400_000L, "happy", "tag-work")
        val home = HomeDiaries.startHome()
        home.binder.viewPager.currentItem = 2
        idleUntil({ "the charts tab" }) { home.supportFragmentManager.fragments.any { it is ChartFragment && it.view != null } }
        val bar = home.supportFragmentManager.fragments.filterIsInstance<ChartFragment>().single().binding!!.tagMoodNumBar
        val views = bar.mViewBinding as ChartHistoryTagNumBarItemBinding
        val range = views.weatherTimeRange.mViewBinding!!
        // the tab labelled with the moods shows the mood bars
        listOf(views.tabMood, views.tabWeatherTitle).single { it.text == home.getString(R.string.mood) }.performClick()
        val happy = MoodLoaderManager.getMoodNameById("happy") + ", "
        fun happyBar() = descriptions(views.list).firstOrNull { it.startsWith(happy) }
        val unit = " " + home.getString(R.string.count_unit)
        idleUntil({ "happy counted over the last 7 days: " + happyBar() }) { happyBar() == happy + "2" + unit }
        assertEquals(home.getString(R.string.time_range_last_7_days), range.timeRangeText.text.toString())

        // a tap on the range opens its sheet; its second entry is the last 30 days
        range.timeRangeLayout.performClick()
        val sheet = ShadowDialog.getLatestDialog() as AlertDialog
        sheet.listView.performItemClick(null, 1, 1L)
        idleUntil({ "happy counted over the last 30 days: " + happyBar() }) { happyBar() == happy + "3" + unit }
        assertEquals(home.getString(R.string.time_range_last_30_days), range.timeRangeText.text.toString())
        ProcessState.freshPrefs()
    }
}
