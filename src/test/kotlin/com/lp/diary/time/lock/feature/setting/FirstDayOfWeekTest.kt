package com.lp.diary.time.lock.feature.setting

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import com.haibin.calendarview.CalendarView
import com.lp.diary.time.lock.feature.home.HomeActivity
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.After
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.feature.sync.SyncWorker
import app.display.AppState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FirstDayOfWeekTest {

    /** The home screen is closed: a live one observes the process-wide diary state in later tests. */
    private var homeScreen: ActivityController<HomeActivity>? = null

    @After
    fun closeHome() {
        homeScreen?.pause()?.stop()?.destroy()
    }

    /** The first day lives in a process-wide field: later tests start from its default again. */
    @After
    fun restoreFirstDay() {
        AppState.firstDayOfWeek = Calendar.SUNDAY
    }

    private fun calendar(view: View): CalendarView? = when (view) {
        is CalendarView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { calendar(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun mondayChosenInTheSettingsStartsTheCalendarWeeks() {
        // no sync progress of an earlier test: its finished bar would be shown on this home screen
        ProcessState.neverSet(SyncWorker.progressLiveData)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { homeScreen = it }.get()
        home.binder.viewPager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val month = calendar(home.window.decorView)!!
        assertNotEquals(Calendar.MONDAY, month.a.weekStart)

        val settings = Robolectric.buildActivity(CommonSettingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settings.binder.layoutSix.performClick()
        // the list starts with Monday
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(DateTimeHelper.getWeekdayLabel(Calendar.MONDAY), list.adapter.getItem(0).toString())
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Calendar.MONDAY, PrefsStore.getInstance().getInt(-1, "FIRST_DAY_OF_WEEK"))
        assertEquals(DateTimeHelper.getWeekdayLabel(Calendar.MONDAY), settings.binder.textTwentyThree.text.toString())
        // back on the calendar tab, the weeks start on Monday
        settings.finish()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Calendar.MONDAY, month.a.weekStart)
    }
}
