/*
 * Computes two mood trends over the same day-keyed diary map, one for the view model's selected
 * trend range and one for the period just before it, and returns them as (current, previous)
 * without switching dispatcher itself.
 */
package com.lp.diary.time.lock.feature.chart

/**
 * 数据加载协程
 * 负责异步加载趋势图数据
 */
class ChartDataLoadCoroutine(
    private val viewModel: ChartViewModel,
    private val moodScores: LinkedHashMap<Long, List<com.lp.diary.time.lock.database.table.Diary>>
) {
    suspend operator fun invoke(): Pair<MoodTrendInfo, MoodTrendInfo> {
        // 计算并返回趋势数据和上一周期的趋势数据
        val currentTimeRange = ChartViewModel.getTimeRange(viewModel.trendTimeRange, false)
        val previousTimeRange = ChartViewModel.getTimeRange(viewModel.trendTimeRange, true)

        return Pair(
            MoodTrendInfo.Companion.calculateMoodTrend(currentTimeRange, moodScores, viewModel.trendTimeRange),
            MoodTrendInfo.Companion.calculateMoodTrend(previousTimeRange, moodScores, viewModel.trendTimeRange)
        )
    }
}
