/*
 * Gathers, in diary-list order, the media files of every diary whose show time lies in the year
 * range that DateTimeHelper gives for periodIndex.
 */
package com.lp.diary.time.lock.feature.summary

import com.lp.diary.time.lock.feature.chart.YearSummaryData
import app.common2.DateTimeHelper
import app.diary.sync.LocalFileHelper

class PhotoFileCollector(
  val periodIndex: Int,
  val chartData: YearSummaryData
) {

  fun collect(): ArrayList<PhotoFile> {
    val res = ArrayList<PhotoFile>()
    val firstTimeOfYear = DateTimeHelper.startOfYear(periodIndex)
    val endTimeOfYear = DateTimeHelper.endOfYear(periodIndex)
    for (diary in chartData.diaryList) {
      // Both bounds are inclusive, and diaries outside the range add nothing.
      if (diary.suitShowTime in firstTimeOfYear..endTimeOfYear) {
        val files = LocalFileHelper.listMediaFiles(diary.uuid, diary.picNames)
        res += files.map { f -> PhotoFile(f, diary) }
      }
    }
    return res
  }
}
