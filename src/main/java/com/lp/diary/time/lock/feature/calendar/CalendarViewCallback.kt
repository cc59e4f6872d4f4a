/*
 * Routes calendar-view events by kind. Thumbnail and mood caches are stored on the view. Bare
 * timestamp notices reload either the thumbnails or the month mood map for the month the view is
 * indexed on. The stored maps are always replaced, but month and week items are redrawn only when
 * the current item show type matches: PICTURE for thumbnails, MOOD for moods.
 */
package com.lp.diary.time.lock.feature.calendar

import android.util.Log
import app.thumbs.CalendarThumbs
import app.thumbs.CalendarThumbsCache
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.ItemShowType
import mood.loader.MoodLoaderManager
import mood.loader.MoodMapCache

class CalendarViewCallback(
    private val view: CalendarView,
    private val kind: Int
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val cache = value as CalendarThumbsCache
                // Redraws happen only while pictures are shown; otherwise the new bitmaps are just
                // kept.
                val refreshNow = if (view.delegate.showConfig.u == ItemShowType.PICTURE) true else false

                val content = "thumbRefreshLiveData updateMonthAndWeekPagerWhenThumbRefresh it:$cache refreshNow:$refreshNow" +
                        " calendarView.delegate.showConfig.curItemShowType:${view.delegate.showConfig.u}"
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, LOG_TAG)
                view.a.thumbMap = cache.bitmaps
                if (refreshNow) {
                    view.b.updateMonthItems()
                    view.c.updateWeekItems()
                }
            }

            1 -> {
                value as Long
                // The Long only checks the type; the reload uses the view's index calendar time. A
                // null delegate or calendar, or a time of 0 or less, skips it.
                view.delegate?.indexCalendar?.timeInMillis?.let { timeInMillis ->
                    Log.i(LOG_TAG, "calendarView.delegate?.mIndexCalendar?.timeInMillis :$timeInMillis")
                    if (timeInMillis > 0) {
                        Log.i(LOG_TAG, "calendarThumbNeedRefresh refreshCurrentMonthThumbMap it:$timeInMillis")
                        CalendarThumbs.refreshThumbs(timeInMillis)
                    }
                }
            }

            2 -> {
                val moodCache = value as MoodMapCache
                // Same rule as kind 0 but for moods: redraw only in the MOOD show type.
                val refreshNow = if (view.delegate.showConfig.u == ItemShowType.MOOD) true else false

                view.a.moodMap = moodCache.moods

                if (refreshNow) {
                    view.b.updateMonthItems()
                    view.c.updateWeekItems()
                }
            }

            else -> {
                value as Long
                // The fallback reloads the month mood map instead of thumbnails, under the same
                // positive-time condition.
                view.delegate?.indexCalendar?.timeInMillis?.let { timeInMillis ->
                    if (timeInMillis > 0) {
                        val content = "calendarThumbNeedRefresh refreshCurrentMonthThumbMap it:$timeInMillis"
                        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, LOG_TAG)
                        MoodLoaderManager.refreshMonthMoodMap(timeInMillis)
                    }
                }
            }
        }
        return Unit
    }

    companion object {
        private const val LOG_TAG = "CalendarFragment"
    }
}
