/*
 * Recomputes the mood trend for a MoodTrackLayoutView and draws it. After a 100 ms pause it builds
 * the current and previous trends on the IO dispatcher, then fills the trend line, progress bar,
 * score text and change text from them. Every view update goes through a binding that is
 * null-checked per statement, so a missing binding skips the updates without failing.
 */
package com.lp.diary.time.lock.feature.chart

import app.theme.ThemeColors
import app.databinding.MoodTrackBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 心情趋势图刷新数据协程
 * 负责异步加载数据并更新UI
 */
class MoodChartRefreshCoroutine(
    private val view: MoodTrackLayoutView,
    private val theme: ThemeColors,
    private val viewModel: ChartViewModel,
    private val moodScores: LinkedHashMap<Long, List<com.lp.diary.time.lock.database.table.Diary>>
) {
    /**
     * Re-read from the view on every access rather than cached.
     */
    private val binding: MoodTrackBinding?
        get() = view.mViewBinding as MoodTrackBinding?

    suspend operator fun invoke() {
        // 更新心情趋势
        // 延迟一下
        delay(100)

        // withContext hands the pair back to the caller's context, where the let block touches the
        // views.
        withContext(Dispatchers.IO) {
            ChartDataLoadCoroutine(viewModel, moodScores).invoke()
        }.let { pair ->
            val currentTrendInfo = pair.first
            val previousTrendInfo = pair.second

            binding?.moodTrendView?.let {
                val moodScoreList = currentTrendInfo.moodPercentScoreList
                val content = "refreshData moodScoreList:$moodScoreList"
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "MoodTrendView")
                it.theme = theme
                it.linePaint.color = theme.getCardColor()
                it.values.clear()
                it.values.addAll(moodScoreList as Collection<Number>)
                it.invalidate()
            }

            binding?.progressBar?.apply {
                progressColor = theme.getAccentColor()
                backgroundColor = theme.getHolidayColor()
            }

            val hadMoodDay: Int = currentTrendInfo.hadMoodDay
            val moodTotalScore = currentTrendInfo.moodTotalScore
            // Days without mood give 0 instead of a division by zero; an average of 0.75
            // normalizes to (0.75 + 1.5) / 3 = 0.75 and shows as 75, and an average of 0 shows as
            // 50.
            val averageMoodScore = if (hadMoodDay > 0) moodTotalScore / hadMoodDay else 0f

            // 将平均分从 [-1.5, 1.5] 映射到 [0, 1]
            val normalizedScore = (averageMoodScore - -1.5f) / 3.0f

            // 更新进度条和分数文本
            binding?.scoreText?.text = (normalizedScore * 100).toInt().toString()
            binding?.progressBar?.apply {
                progress = normalizedScore
                invalidate()
            }

            binding?.scoreText?.setTextColor(theme.getAccentColor())

            // 计算差值
            val lastHadMoodDay: Int = previousTrendInfo.hadMoodDay
            val lastMoodTotalScore = previousTrendInfo.moodTotalScore
            val lastAverageMoodScore = if (lastHadMoodDay > 0) lastMoodTotalScore / lastHadMoodDay else 0f

            val lastNormalizedScore = (lastAverageMoodScore - -1.5f) / 3.0f
            // Both scores are truncated to whole percent before subtracting, so the difference
            // matches the shown numbers: 75 now against a previous average of 0.5 (66.67, shown as
            // 66) gives "+ 9".
            val diff = ((normalizedScore*100).toInt() - (lastNormalizedScore *100).toInt())

            // A difference of zero counts as a rise and shows "+ 0".
            if (diff >= 0) {
                binding?.promptText?.text = "+ $diff"
            } else {
                binding?.promptText?.text = "- ${abs(diff)}"
            }

            binding?.promptText?.setTextColor(theme.getAccentColor())
        }
    }
}
