package com.lp.diary.time.lock.feature.chart

import androidx.recyclerview.widget.LinearLayoutManager
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import databinding.ChartHistoryTagNumBarItemBinding
import mood.loader.MoodLoaderManager
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The charts tab's count bars: tapping the tab that lists the moods (tabWeatherTitle, which sets
 * the mood mode) shows one bar per mood, from the first (most counted) bar, where the weather list
 * had been scrolled to its end.
 */
@RunWith(RobolectricTestRunner::class)
class TagMoodNumBarTabTest {

    /** The home screen is closed: a live one observes the process-wide diary state in later tests. */
    @After
    fun closeHome() = HomeDiaries.closeHomes()

    @Test
    fun theMoodTabShowsTheMoodBarsFromTheFirst() {
        HomeDiaries.saveThree()
        val home = HomeDiaries.startHome()
        home.binder.viewPager.currentItem = 2
        idleUntil({ "the charts tab" }) { home.supportFragmentManager.fragments.any { it is ChartFragment && it.view != null } }
        val bar = home.supportFragmentManager.fragments.filterIsInstance<ChartFragment>().single().binding!!.tagMoodNumBar
        val views = bar.mViewBinding as ChartHistoryTagNumBarItemBinding
        val list = views.list
        val layout = list.layoutManager as LinearLayoutManager
        idleUntil({ "the weather bars laid out" }) { list.childCount > 0 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleUntil({ "the weather list at its end" }) { layout.findFirstVisibleItemPosition() > 0 }

        views.tabWeatherTitle.performClick()
        idleUntil({ "the mood bars from the first: first shown " + layout.findFirstVisibleItemPosition() }) {
            layout.findFirstVisibleItemPosition() == 0
        }
        assertEquals(MoodLoaderManager.getMoodsFromCache().size, list.adapter!!.itemCount)
    }
}
