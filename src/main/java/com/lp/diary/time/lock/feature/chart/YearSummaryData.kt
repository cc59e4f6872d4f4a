package com.lp.diary.time.lock.feature.chart

import com.lp.diary.time.lock.database.table.Diary

/**
 * Year summary built by SummaryDataLoader and shown by SummaryActivity: the year's diaries, the
 * number of counted entries and their characters, mood and weather counts by id, the hour with
 * most entries, the most used tag (name, count) and the entries with most text and most pictures.
 */
data class YearSummaryData(
    val diaryList: List<Diary>,
    val diaryTotalNormalNum: Int,
    val charLength: Long,
    val moodDataMap: Map<String, Int>,
    val weatherDataMap: Map<String, Int>,
    val loveWriteHour: Int?,
    val topTag: Pair<String, Int>,
    val topTextNumDiary: Diary?,
    val topPicNumDiary: Diary?,
)
