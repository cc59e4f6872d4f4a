/*
 * Shows a diary summary screen. onCreate inflates the layout, restores the weather/mood choice
 * from saved state and wires a debounced click. It then rebinds the summary through SummaryBinder
 * in a coroutine whenever the view model's diary list changes, and subscribes that view model to
 * active summaries from the diary DAO. bindChartData turns weather or mood counts into donut
 * slices, merging small entries and highlighting the largest. setWeatherSelected flips the
 * matching tab backgrounds and pull flags, and showWeather survives recreation through
 * onSaveInstanceState.
 */
package com.lp.diary.time.lock.feature.summary

import android.os.Bundle
import androidx.activity.viewModels
import app.launch.BaseActivity
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.chart.YearSummaryData
import app.bridge2.DiaryDaoImpl
import app.databinding.SummaryBinding
import app.feature.AppBridge
import app.diary.dispatch.LambdaDispatcher
import app.backup.ObserverWrapper
import app.common.util.ColorResolver
import app.ui.insets.ScreenInfo
import app.text2.GradientColorParser
import androidx.lifecycle.lifecycleScope
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.launch
import app.theme.ThemeColors
import app.util5.AppUtils

class SummaryActivity : BaseActivity() {

    val viewModel: SummaryImageViewModel by viewModels()

    lateinit var binding: SummaryBinding

    /**
     * Starts as true, is restored in onCreate and is written back in onSaveInstanceState.
     */
    var showWeather: Boolean = true

    var loadingDialog: WaitProgressDialogFragment? = null

    /**
     * Reads binding, so it may only run after onCreate has inflated the layout; earlier access to
     * the lateinit property throws.
     */
    override fun getScreenInfo(): ScreenInfo = ScreenInfo(
            this,
            binding.rowFour,
            binding.bodyRow,
            false,
            true,
            true
        )

    override fun applyTheme(colors: ThemeColors) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A null bundle on first launch falls back to true, so the weather view is the default.
        showWeather = savedInstanceState?.getBoolean(STATE_SHOW_WEATHER) ?: true
        // Repeated taps within 500 ms are ignored.
        AppUtils.setDebouncedClickListener(binding.iconSix, 500L, SummaryActionListener(this, 0) as (Any?) -> Any?)

        val decoration = GradientColorParser(ColorResolver.getColor(2131099903), 3)
        // Each new diary list rebinds the summary in the activity's lifecycle scope.
        viewModel.summaryData.observe(this) { list ->
            lifecycleScope.launch { SummaryBinder(this@SummaryActivity, decoration, list.orEmpty().filterIsInstance<Diary>()).bind() }
        }

        val model = viewModel
        // Drop the previous source before observing a new one
        model.diarySource?.removeObservers(this)
        // The source is kept on the view model so the next onCreate can detach this activity's
        // observers from it before subscribing again.
        val source = (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl).observeActiveSummaries()
        model.diarySource = source
        source.observe(this, ObserverWrapper(24, LambdaDispatcher(27, model)))
    }

    fun bindChartData(data: YearSummaryData, isChecked: Boolean) {
        val weather = isChecked
        val chartItems = mutableListOf<DonutItem>()
        val dataMap: Map<String, Int> = if (weather) {
            data.weatherDataMap
        } else {
            data.moodDataMap
        }
        // When total is zero the map becomes null and the chart falls back to one full neutral
        // slice.
        val total = dataMap.values.sum()
        val displayDataMap = if (total == 0) null else {
            // Entries below the threshold are merged into the "other" slice
            val smallThreshold = maxOf((total * 0.1).toInt(), (total.toDouble() / dataMap.size * 0.25).toInt())
            val aggregatedMap: MutableMap<String, Int> = mutableMapOf()
            var otherSum = 0
            // Example: counts 50, 30, 12, 5 and 3 give total 100 and threshold max(10, 5) = 10, so
            // 5 and 3 merge into an other entry of 8, giving fractions 0.5, 0.3, 0.12 and 0.08.
            dataMap.forEach { (label, value) ->
                if (value < smallThreshold) {
                    otherSum += value
                } else {
                    aggregatedMap[label] = value
                }
            }
            // The other entry is added even when its sum is 0, so a non-zero total always yields a
            // non-empty map and may include a zero slice.
            aggregatedMap[OTHER_LABEL] = otherSum
            aggregatedMap.mapValues { (_, value) -> (value / total.toDouble()).toFloat() }
        }
        var maxLabel = ""
        var maxCount = 0
        if (displayDataMap == null || displayDataMap.isEmpty()) {
            chartItems += DonutItem(1f, ColorResolver.getColor(R.color.yellow_low), "")
        } else {
            // toMap keeps insertion order, so slices are drawn from largest to smallest.
            val sortedDataMap: MutableMap<String, Float> = displayDataMap.toList() .sortedByDescending { (_, value) -> value } .toMap() .toMutableMap()
            // maxByOrNull returns the first of tied maxima, which after the sort is the first key.
            // If the merged other entry is largest, dataMap has no such key and maxCount stays 0.
            maxLabel = sortedDataMap.maxByOrNull { it.value }?.key ?: ""
            if (weather) {
                maxCount = dataMap[maxLabel] ?: 0
            } else {
                maxCount = dataMap[maxLabel] ?: 0
            }
            sortedDataMap.forEach { (label, value) ->
                val color = if (maxLabel == label) {
                    ColorResolver.getColor(R.color.blue_low)
                } else {
                    ColorResolver.getColor(R.color.yellow_low)
                }
                chartItems += DonutItem(value, color, label)
            }
        }
        // Only the largest slice gets the highlight colour; all the others share the neutral one.
        binding.donutChart.setData(chartItems)
        // Shows the raw count of the top entry, not its fraction.
        binding.textFour.text = maxCount.toString()
    }

    fun setWeatherSelected(isWeather: Boolean) {
        if (isWeather) {
            AppUtils.setVisible(binding.selectedWeatherBg)
            AppUtils.setInvisible(binding.unselectedWeatherBg)

            AppUtils.setInvisible(binding.selectedMoodBg)
            AppUtils.setVisible(binding.unselectedMoodBg)

            AppUtils.setVisible(binding.ivWeatherPullFlag)
            AppUtils.setInvisible(binding.selectedMoodBg)
            AppUtils.setInvisible(binding.ivMoodPullFlag)
        } else {
            AppUtils.setInvisible(binding.selectedWeatherBg)
            AppUtils.setVisible(binding.unselectedWeatherBg)

            AppUtils.setInvisible(binding.ivWeatherPullFlag)
            AppUtils.setVisible(binding.ivMoodPullFlag)

            AppUtils.setVisible(binding.selectedMoodBg)
            (binding.unselectedMoodBg).let(AppUtils::setInvisible)
        }
    }

    /**
     * Saves the current choice so the onCreate of a recreated activity restores it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_SHOW_WEATHER,showWeather)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val STATE_SHOW_WEATHER = "show_weather"
        /**
         * Key for the slice that collects every entry below the threshold.
         */
        private const val OTHER_LABEL = "其他"
    }
}
