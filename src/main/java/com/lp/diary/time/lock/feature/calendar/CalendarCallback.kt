/*
 * Handles several calendar-screen events with one callback class, where the constructor's kind
 * decides how the value is read and what in the fragment is updated. Kinds 0, 2 and the fallback
 * refresh the timeline adapter. Kinds 1, 4 and 5 act on the calendar view, the background and the
 * calendar mode. Kind 3 may start the calendar guide tips, and kind 6 pushes scheme dates into the
 * calendar view. Each branch casts the value to the type it expects, so a value of another type
 * throws.
 */
package com.lp.diary.time.lock.feature.calendar

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import app.guide.AppGuideState
import app.guide.CalendarTipsCoroutine
import com.haibin.calendarview.Calendar
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mood.loader.MoodLoaderManager

class CalendarCallback(
    private val fragment: CalendarFragment,
    private val kind: Int
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                // Only a timestamp newer than savedTimeMillis triggers a refresh: with last=1000,
                // a repeat of 1000 is ignored, while 1200 refreshes and becomes the new last.
                val timestamp = value as Long
                val last = fragment.savedTimeMillis
                if (timestamp > last) {
                    val s = "收到心情数据变化通知，刷新日历下方时间轴adapter: timestamp=$timestamp, last=$last"
                    Log.i(TAG, "${Thread.currentThread().name}:$s")
                    // This is stored before refreshing, so a later notice with the same timestamp
                    // counts as a duplicate.
                    fragment.savedTimeMillis = timestamp
                    // The month mood map is refreshed for the current time, not for the received
                    // timestamp.
                    MoodLoaderManager.refreshMonthMoodMap(System.currentTimeMillis())
                    fragment.adapter?.notifyDataSetChanged()
                } else {
                    val s = "忽略重复的心情数据变化通知: timestamp=$timestamp, last=$last"
                    com.tencent.mm.opensdk.modelbiz.a_2.v(Thread.currentThread().name, ":", s, TAG)
                }
                return Unit
            }
            1 -> {
                // The cast only checks the type; the layout is not used, and any other type
                // throws.
                value as FrameLayout
                val binding = fragment.binding
                binding?.let {
                    val calendarView = it.calendarView
                    if (calendarView.e.visibility != View.GONE) {
                        // Close the year selection layout and return to the selected month
                        val delegate = calendarView.a
                        // This counts the months from minYear to the start of the selected year.
                        // With selected year minYear+2, month 3 and minYearMonth 1: i = 24 and
                        // curIndex = 3 + 24 - 1 = 26.
                        val i = (delegate.selectedCalendar.year - delegate.minYear) * 12
                        val chooseCalendar = delegate.selectedCalendar
                        val curIndex =
                            chooseCalendar.month + i - delegate.minYearMonth

                        calendarView.a(curIndex)
                        delegate.isShowYearSelectedLayout = false
                    }
                }
                // The binding is read again here, so this call runs whether or not the year layout
                // was visible; it is skipped only when the binding is null.
                val currentBinding = fragment.binding
                if (currentBinding != null) {
                    currentBinding.calendarView.e()
                }
            }
            2 -> {
                value as Long
                fragment.adapter?.notifyDataSetChanged()
            }
            3 -> {
                val show = value as Boolean
                if (show) {
                    val binding = fragment.binding
                    binding?.let {
                        val targetView = it.topContainer
                        val mainScope = fragment.scope
                        val activity = fragment.requireActivity()
                        // Guide tips start at most once, and only when homePage is 1, because the
                        // shown flag is set before the coroutine launches.
                        if (!AppGuideState.shown && AppGuideState.homePage == 1) {
                            AppGuideState.shown = true
                            mainScope.launch(Dispatchers.IO) { CalendarTipsCoroutine(fragment, targetView).run() }
                        }
                    }
                }
            }
            4 -> {
                value as Long
                fragment.applyBackground(null)
            }
            5 -> {
                value as Boolean
                fragment.updateCalendarMode()
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val schemeMap = value as Map<String, Calendar>
                val binding = fragment.binding
                binding?.calendarView?.setSchemeDate(schemeMap)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val diaries = value as List<Diary>?
                fragment.adapter?.let { adapter ->
                    adapter.submitList(diaries!!.toList())
                }
            }
        }
        // Every branch yields Unit; only kind 0 returns early.
        return Unit
    }

    companion object {
        private const val TAG = "CalendarFragment"
    }
}
