/*
 * Picks the diaries whose show time falls on the same calendar day as a target time but in a
 * different year. The result is ordered with SwitchComparator(25).
 */
package com.lp.diary.time.lock.feature.chart

import com.lp.diary.time.lock.database.table.Diary
import java.util.Calendar
import app.dialog2.SwitchComparator

/**
 * Diaries from other years whose month and day match [targetTime].
 */
class DiariesOnSameDayFilter(
    private val diaries: List<Diary>,
    private val targetTime: Long
) {
    fun sameDayDiaries(): List<Diary> {
        return diaries.filter {
            val itemTime = it.suitShowTime
            // Both times are read through Calendar.getInstance in the default time zone. A diary
            // written near midnight can therefore move to another day if the zone changes.
            val diaryTimeCal = Calendar.getInstance().apply {
                timeInMillis = itemTime
            }
            val targetTimeCal = Calendar.getInstance().apply {
                timeInMillis = targetTime
            }
            // Example: a target of 3 May 2024 keeps 3 May 2021 but drops 3 May 2024 and 4 May
            // 2021. A 29 February diary matches only targets on another 29 February.
            diaryTimeCal.get(Calendar.YEAR) != targetTimeCal.get(Calendar.YEAR) &&
                    diaryTimeCal.get(Calendar.MONTH) == targetTimeCal.get(Calendar.MONTH) &&
                    diaryTimeCal.get(Calendar.DAY_OF_MONTH) == targetTimeCal.get(Calendar.DAY_OF_MONTH)
        }.sortedWith(SwitchComparator(25))
    }
}
