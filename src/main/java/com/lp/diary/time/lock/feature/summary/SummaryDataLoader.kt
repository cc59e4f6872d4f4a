/*
 * Builds the data for a yearly diary summary from a supplied list of diaries. load picks which
 * week-based year to summarize by comparing this year's and last year's diary counts. It then
 * walks that year's diaries with status 1 to sum text lengths, find the longest and most-pictured
 * diary, count mood, weather and tag IDs, and count entries per hour of day. The most frequent
 * tag's ID is looked up in the app database to get its name, and the chosen year info and the
 * statistics are returned together.
 */
package com.lp.diary.time.lock.feature.summary

import android.util.Log
import app.common.util.AppContextProvider
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.chart.YearSummaryData
import com.lp.diary.time.lock.feature.tag.TagType
import app.common2.DateTimeHelper
import app.common2.ValueProvider
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class SummaryDataLoader(private val activity: SummaryActivity, private val diaries: List<Diary>) {
	fun load(): Pair<SummaryPreInfo, YearSummaryData> {
		val dateNow = Date()
		// Starts at the current time so any earlier diary lowers it; with an empty list it stays
		// at the current time.
		var earliestDiaryTimeMs = System.currentTimeMillis()
		val calendar = DateTimeHelper.createWeekCalendar()
		calendar.time = dateNow
		// Years are week-based, so a date in the last days of December can count toward the next
		// year.
		val year = DateTimeHelper.getWeekYear(Date())
		val month = calendar.get(Calendar.MONTH) + 1
		
		val preYearList = ArrayList<Diary>()
		val curYearList = ArrayList<Diary>()
		
		Log.i("SummaryActivity", "currentYear: $year currentMonth = $month")
		
		var curYearDiaryCount = 0
		var preYearDiaryCount = 0
		
		for (diary in diaries) {
			if (diary.suitShowTime < earliestDiaryTimeMs) {
				earliestDiaryTimeMs = diary.suitShowTime
			}

			val diaryWeekYear = DateTimeHelper.getWeekYear(Date(diary.suitShowTime))
			if (diaryWeekYear == year) {
				curYearDiaryCount++
				curYearList.add(diary)
			} else if (diaryWeekYear == year - 1) {
				preYearDiaryCount++
				preYearList.add(diary)
			}
		}
		Log.i("SummaryActivity", "curYearDiaryCount: $curYearDiaryCount preYearDiaryCount:$preYearDiaryCount")
		// 一月份且今年日记不多于去年时，展示去年的总结
		val summaryPreInfo = if (curYearList.size > preYearList.size || month >= 2) {
			SummaryPreInfo(year, curYearList, earliestDiaryTimeMs)
		} else {
			SummaryPreInfo(year - 1, preYearList, earliestDiaryTimeMs)
		}
		
		val yearDiaryList = summaryPreInfo.currentYearDiaryList

		val timeResult = System.currentTimeMillis()
		
		val mToSetWithCount = LinkedHashMap<String, Int>()
		val weatherIdsMap = LinkedHashMap<String, Int>()
		val hourMap = LinkedHashMap<Int, Int>()
		val labIdsMap = LinkedHashMap<String, Int>()
		
		var textNumSum = 0L
		var countLegal = 0
		var maxTextDiary: Diary? = null
		var maxTextNum = -1
		var maxPicDiary: Diary? = null
		var maxPicCount = -1
		
		if (yearDiaryList.isNotEmpty()) {
			for (diary in yearDiaryList) {
				// Only diaries with status 1 feed the statistics; others stay in yearDiaryList but
				// add nothing.
				if (diary.status == 1) {
					countLegal++

					// 溢出时取 Long 的上下限
					val textNum = diary.textNum.toLong()
					textNumSum = try {
						Math.addExact(textNumSum, textNum)
					} catch (e: ArithmeticException) {
						if (textNum > 0L) Long.MAX_VALUE else Long.MIN_VALUE
					}

					// The strict comparison keeps the first diary found among ties.
					if (maxTextNum < diary.textNum) {
						maxTextNum = diary.textNum
						maxTextDiary = diary
					}
					
					val picNames: String = diary.picNames
					// Example: "a.jpg,b.jpg" gives 2, and an empty string gives 0, because split
					// would return one empty element.
					val picCount = (if (picNames.isEmpty()) emptyList() else picNames.split(",")).size
					if (maxPicCount < picCount) {
						maxPicCount = picCount
						maxPicDiary = diary
					}
					
					for (moodId in ValueProvider.parseTagIds(diary.normalMoodIds, true, TagType.MOOD)) {
						mToSetWithCount[moodId] = (mToSetWithCount[moodId] ?: 0) + 1
					}
					for (weatherId in ValueProvider.parseTagIds(diary.weatherIds, false, null)) {
						weatherIdsMap[weatherId] = (weatherIdsMap[weatherId] ?: 0) + 1
					}
					for (labId in ValueProvider.parseTagIds(diary.labIds, false, null)) {
						labIdsMap[labId] = (labIdsMap[labId] ?: 0) + 1
					}
					
					// A default Calendar is used here, so the hour follows the device time zone.
					val calendar = Calendar.getInstance().apply {
						timeInMillis = diary.suitShowTime
					}
					val hour = calendar.get(Calendar.HOUR_OF_DAY)
					hourMap[hour] = (hourMap[hour] ?: 0) + 1
				}
			}
		}
		
		// 出现次数最多的小时和标签
		val maxTimeRange = hourMap.entries.maxByOrNull { it.value }?.key
		val maxLabEntry = labIdsMap.entries.maxByOrNull { it.value }
		val maxLabIdsKey = maxLabEntry?.key
		val maxLabCount = maxLabEntry?.value ?: 0
		
		var maxLabName = ""
		maxLabIdsKey?.let {
			val db = AppDatabase.getInstance(AppContextProvider.context)
			// The database query runs on the calling thread, and the name falls back to empty when
			// no row matches the ID.
			maxLabName = db.entryDao().findByUuid(it).firstOrNull()?.name ?: ""
		}
		val maxLab = Pair(maxLabName, maxLabCount)
		
		val summaryData = YearSummaryData(
			yearDiaryList,
			countLegal, textNumSum, mToSetWithCount, weatherIdsMap,
			maxTimeRange, maxLab,
			maxTextDiary, maxPicDiary
		)
		
		return Pair(summaryPreInfo, summaryData)
	}
}
