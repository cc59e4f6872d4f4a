package com.lp.diary.time.lock.feature.chart

import com.lp.diary.time.lock.database.table.Diary

/**
 * Statistics of the diary list, built by buildDiaryStats and shown by the charts tab: entry count,
 * time of the list's first entry, total characters, days with entries, current and longest
 * streak, the entries of each day (keyed by day start), whether each of the last seven days has an
 * entry (7 = today), the list itself and the number of media files.
 */
data class SummaryData(
    val diaryTotalNormalNum: Int,
    val firstDiaryTime: Long,
    val charLength: Long,
    val recordDaySum: Int,
    val lastRecentDiaryContinueNum: Int,
    val maxContinueDay: Int,
    val dayRecordMap: LinkedHashMap<Long, MutableList<Diary>>,
    val recentLast7DayRecordMap: LinkedHashMap<Int, Boolean>,
    val diaryList: List<Diary>,
    val totalMediaCount: Int,
)
