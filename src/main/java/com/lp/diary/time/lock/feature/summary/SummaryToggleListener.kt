/*
 * Switches the weather view on for kind 0 and off for any other kind, updating the selection look,
 * the showWeather flag and the chart in that order.
 */
package com.lp.diary.time.lock.feature.summary

import androidx.constraintlayout.widget.ConstraintLayout
import com.lp.diary.time.lock.feature.chart.YearSummaryData

class SummaryToggleListener(
  val activity: SummaryActivity,
  val chartData: YearSummaryData,
  val kind: Int
) : (ConstraintLayout) -> Unit {
  override fun invoke(p1: ConstraintLayout) {
    when (kind) {
      0 -> {
        activity.setWeatherSelected(true)
        // The flag is set before the rebind, so it already holds the new value while bindChartData
        // runs.
        activity.showWeather = true
        activity.bindChartData(chartData, isChecked = true)

      }

      else -> {
        activity.setWeatherSelected(false)
        activity.showWeather = false
        activity.bindChartData(chartData, isChecked = false)
      }
    }
  }
}
