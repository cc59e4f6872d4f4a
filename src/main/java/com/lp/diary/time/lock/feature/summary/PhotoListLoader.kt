/*
 * Collects the period's photo files off the main thread, then posts the list and adapter to
 * SwitchTask through cardThree, so that step runs on the UI thread.
 */
package com.lp.diary.time.lock.feature.summary

import com.lp.diary.time.lock.feature.chart.YearSummaryData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.dispatch4.SwitchTask

class PhotoListLoader(
  val activity: SummaryActivity,
  val periodIndex: Int,
  val chartData: YearSummaryData,
  val adapter: SummaryViews
) {

  suspend fun load() {
    val res =
      withContext(Dispatchers.IO) { PhotoFileCollector(periodIndex, chartData).collect() }
    activity.binding.cardThree.post(SwitchTask(5, activity, res, adapter))
  }
}
