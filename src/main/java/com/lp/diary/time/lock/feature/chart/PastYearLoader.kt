package com.lp.diary.time.lock.feature.chart

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.theme.ThemeColors
import app.common2.DateTimeHelper
import com.lp.diary.time.lock.database.table.Diary
import java.util.Date

class PastYearLoader(
    private val view: TodayInPastYearLayoutView,
    private val items: List<Any?>,
    private val activity: AppCompatActivity,
    private val config: ThemeColors
) {
    suspend fun load() {
        // Read once so the lookup uses a single fixed time.
        val nowMs = System.currentTimeMillis()
        val today =
            withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher, off the caller's thread.
                items.getDiariesOnSameDay(nowMs)
            }
        TodayInPastYearLayoutView.applyCurrentSameDayList(view, today)
        // Only refresh the view while it is still shown
        if (view.isAttachedToWindow && !activity.isFinishing && !activity.isDestroyed) {
            // Start at the first entry of the new list.
            view.currentIndex = 0
            view.layoutCards(config)
        }
    }
}

/**
 * The diaries among these items written on this calendar day ([nowMs]) in other years, as the
 * card's own loadDiaries picks them.
 */
private fun List<Any?>.getDiariesOnSameDay(nowMs: Long): List<Diary> {
    val today = DateTimeHelper.toDateInfo(Date(nowMs))
    return filterIsInstance<Diary>().filter {
        val date = DateTimeHelper.toDateInfo(Date(it.suitShowTime))
        date.year != today.year && date.month == today.month && date.day == today.day
    }
}
