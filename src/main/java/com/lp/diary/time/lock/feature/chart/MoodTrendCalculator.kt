/*
 * Turns diaries grouped by day into a series of average mood scores for a trend chart. It first
 * narrows the requested range to the days between the first and last diary that has moods, or
 * keeps the whole range if no such diary exists. It then walks that span in buckets of several
 * days, sized by its length. If only a small tail would be left at the end, it folds the current
 * bucket into the next one. Each non-empty bucket adds one average to the list, and the count, sum
 * and list are returned in MoodTrendInfo.
 */
package com.lp.diary.time.lock.feature.chart

import android.util.Log
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.tag.TagType
import com.tencent.mm.opensdk.modelbiz.a_2
import app.diary.util2.DiaryUtils
import mood.loader.MoodLoaderManager
import app.common2.DateTimeHelper
import app.common2.ValueProvider
import kotlin.math.max
import kotlin.math.min

/**
 * 情绪趋势计算器类，负责计算日记中的情绪趋势数据
 */
class MoodTrendCalculator {

    /**
     * 计算日记组对应的情绪趋势
     *
     * @param moodTrendTimeRange 查询的时间范围
     * @param diaryDayMap 日记按天分组的Map
     * @param calendarViewTimeRangeType 日历视图时间范围类型
     * @return MoodTrendInfo 情绪趋势信息对象
     */
    fun calculateMoodTrend(
        moodTrendTimeRange: Pair<Long, Long>,
        diaryDayMap: LinkedHashMap<Long, List<Diary>>,
        calendarViewTimeRangeType: Int
    ): MoodTrendInfo {

        // calendarViewTimeRangeType is only logged here and does not change the calculation.
        Log.i(
            "MoodTrendView",
            Thread.currentThread().name + ":" + "calculateMoodScores" +
                    " timeRangeType:" + calendarViewTimeRangeType +
                    " moodTrendTimeRange:" + moodTrendTimeRange
        )

        // The map's order is not relied on, so these two keys are found with min and max rather
        // than taken from its first and last entries.
        var firstDiaryKey: Long? = null
        var lastDiaryKey: Long? = null

        diaryDayMap.forEach { (key, diaries) ->

            val isInRange = (key >= moodTrendTimeRange.first && key <= moodTrendTimeRange.second)

            if (isInRange && diaries.isNotEmpty()) {
                // A day counts if at least one of its diaries has any normal mood ids.
                val isValid = diaries.any { diary -> diary.getNormalMoodIds().isNotEmpty() }

                if (isValid) {

                    firstDiaryKey = if (firstDiaryKey == null) key else min(firstDiaryKey!!, key)

                    lastDiaryKey = if (lastDiaryKey == null) key else max(lastDiaryKey!!, key)
                }
            }
        }

        val firstMoodItemTimeRange: Pair<Long, Long>

        // Both keys are set together, so checking both only satisfies the null checks.
        if (firstDiaryKey != null && lastDiaryKey != null) {
            firstMoodItemTimeRange = Pair(
                firstDiaryKey!!, DateTimeHelper.dayEndMillis(lastDiaryKey!!)
            )
        } else {
            // No day with moods in range, so the whole requested range is walked and it produces
            // no scores.
            firstMoodItemTimeRange = Pair(
                moodTrendTimeRange.first,
                DateTimeHelper.dayEndMillis(moodTrendTimeRange.second)
            )
        }

        var curTimeKey = firstMoodItemTimeRange.first

        val moodPercentScoreList = ArrayList<Float>()

        // 日记分组中的边界日期键，作为起始时间的下限
        val boundaryDayKey = (diaryDayMap.keys.minOrNull() as Long?) ?: 0L

        // 将日期转换为天数
        var diffDay = DateTimeHelper.daysBetween(
            firstMoodItemTimeRange.first, firstMoodItemTimeRange.second
        ) + 1

        // 确定curDayRange变量
        var curDayRange = when {
            // Bucket size in days depends on the span length, for example 10 days gives buckets of
            // 2 days.
            diffDay <= 7 -> 1                                            // 周   对应时间跨度间隔1天
            diffDay in 8..14 -> 2                                        // 双周, 对应时间跨度间隔2天
            diffDay in 15..21 -> 3                                       // 21天, 对应时间跨度间隔3天
            diffDay in 22..31 -> 4                                       // 月   对应时间跨度间隔4天
            else -> {
                // Longer spans are cut into roughly six buckets, for example 45 days → 45/6 = 7.5
                // → 7 days per bucket.
                if (diffDay / 6.0f < 1f) 1 else (diffDay / 6.0f).toInt() // 不足 1 时取 1，否则按 6 等分取整
            }
        }

        // Log tag shared by the bucket-tracing messages below.
        val TIME = "TIMETIME"

        // 确定范围：起点取边界日期的当天开始与首个情绪日中较晚者
        curTimeKey = max(DateTimeHelper.dayStartMillis(boundaryDayKey), curTimeKey)

        // This is the start of the last day, so the loop still runs for a bucket that begins on
        // that day.
        val lastDayFTime = DateTimeHelper.dayStartMillis(firstMoodItemTimeRange.second)

        // 添加 range 范围计算日志
        a_2.s(
            Thread.currentThread().name, ":", "while" +
                    " curTimeKey:" + curTimeKey +
                    " lastDayKey:" + lastDayFTime, TIME
        )

        // 计算周期内每一天的带情绪的日记总分数占比数
        var lastPartitionMoodRangeDiaryNum = 0
        var lastPartitionMoodRangeScoreSum = 0f

        // The map is looked up at curTimeKey plus whole days, so keys must be day-start times
        // exactly 86,400,000 ms apart from this start.
        while (curTimeKey <= lastDayFTime) {
            a_2.s(
                Thread.currentThread().name, ":",
                "本轮curTimeKey:" + curTimeKey, TIME
            )

            // These totals belong to one bucket and are reset at the start of each loop pass.
            var partitionMoodRangeScoreSum = 0f // 本次分区情绪总积分
            var partitionMoodRangeDiaryNum = 0  // 本次分区情绪日记条数

            // 将日期按照周期划分区间，最终一个区间可能有遗漏
            for (dayDex in 0 until curDayRange) {
                // 获取当前天数，对应天类一天日记
                val curFTime = curTimeKey + dayDex * 86400000L // 当前天数对应的时间戳，也就是键值，因为是以天为单位

                // 获取当前日历视图容器中，面板对应时间的日记条目
                val itemDiaryList = diaryDayMap.get(curFTime)

                // Days with no entry in the map add nothing.
                if (null != itemDiaryList) {
                    // 遍历每天类日记，获取每日对应的情绪参数并统计所有参数之和
                    for (diaryItem in itemDiaryList) {

                        // Mood ids are parsed as MOOD tags and matched by uuid against cached
                        // moods. Ids with no cached mood or no score are dropped.
                        val normalMoodIds = diaryItem.getNormalMoodIds()

                        // 防止部分日记没有情绪对应情绪参数表产生异常约束空数组
                        val dayNormalMoodIds :List<Float> = if (normalMoodIds.isEmpty()) listOf<Float>()
                        else {
                            val moodUids = ValueProvider.parseTagIds(normalMoodIds, true, TagType.MOOD)
                            val cachedMoods = MoodLoaderManager.getMoodsFromCache()
                            // 按情绪 id 查找缓存中的情绪，取其分数，找不到或无分数的跳过
                            moodUids.mapNotNull { uid ->
                                cachedMoods.firstOrNull { it.uuid == uid }?.score
                            }
                        }

                        // 只统计到有情绪参数的日记条目，必须用于计算平均积分
                        if (dayNormalMoodIds.isNotEmpty()) {
                            // 计算当前天类多个日记得到的情感总分数和总分数/情绪分数总条目，也就是平均分数
                            var sum = 0.0f
                            for (score in dayNormalMoodIds) {
                                sum += score
                            }
                            // Each diary adds the average of its own mood scores, so scores 2 and
                            // 4 add 3. The count therefore counts diaries, not moods.
                            partitionMoodRangeScoreSum += sum / dayNormalMoodIds.size
                            partitionMoodRangeDiaryNum++
                        }
                    }
                }
            }

            // curDayRange may have been widened by a merge, so the step uses its current value.
            val dayRangeMillis = curDayRange * 86400000L
            curTimeKey += dayRangeMillis
            // curTimeKey now points at the next bucket, and nextTimeKey at the bucket after it.
            val nextTimeKey = curTimeKey + dayRangeMillis

            // 如果下一个分区剩余天数小于当前分区天数的一半，且下一周期就是最后一个周期，那么本次先不计算，合并到下一个分区统一计算
            val nextDiffEndDay = DateTimeHelper.daysBetween(nextTimeKey, firstMoodItemTimeRange.second) + 1

            DiaryUtils.logWarning(
                TIME,
                "curTimeKey:" + curTimeKey + " nextTimeKey:" + nextTimeKey + " nextDiffEndDay:" + nextDiffEndDay + " curDayRange:" + curDayRange + " lastDayFTime:" + lastDayFTime + " moodTrendTimeRange.second:" + firstMoodItemTimeRange.second
            )

            // Merge when the bucket after next starts before the end, and less than half a bucket
            // of days is left from it to the end, but a full bucket from it would pass the end.
            if (nextTimeKey < firstMoodItemTimeRange.second
                && nextDiffEndDay < (curDayRange / 2f)
                && nextTimeKey + dayRangeMillis > firstMoodItemTimeRange.second
            ) {
                // The widening stays in place for every later bucket, not just the next one.
                curDayRange += nextDiffEndDay

                DiaryUtils.logWarning(
                    TIME,
                    "修改curDayRange:$curDayRange" +
                            " 下个时间分区小于规定分区的一半天数，且下一周期就是最后的一个周期了，那么本次不计算，等累加完下次的再一块算" +
                            " lastPartitionMoodRangeScoreSum:" + partitionMoodRangeScoreSum +
                            " lastPartitionMoodRangeDiaryNum:" + partitionMoodRangeDiaryNum
                )

                // This bucket's totals are held over and added to the next, widened bucket instead
                // of being emitted on their own.
                lastPartitionMoodRangeDiaryNum = partitionMoodRangeDiaryNum
                lastPartitionMoodRangeScoreSum = partitionMoodRangeScoreSum

                // The step at the top has already moved curTimeKey, so the next pass starts right
                // after this bucket.
                continue
            } else {
                // Held-over totals are zero unless the previous pass merged.
                partitionMoodRangeScoreSum += lastPartitionMoodRangeScoreSum
                partitionMoodRangeDiaryNum += lastPartitionMoodRangeDiaryNum
            }

            // 有可能当前的一大坨日记累计的结果是 NaN, 且没有日记可计算，那么需要判断有日记才可以进行计算
            if (partitionMoodRangeDiaryNum > 0 || lastPartitionMoodRangeDiaryNum > 0) {
                val mfRes = calculateMoodAverageScore(partitionMoodRangeScoreSum, partitionMoodRangeDiaryNum)
                DiaryUtils.logWarning(
                    TIME,
                    "本期平均分数:" + mfRes + " "
                )
                moodPercentScoreList.add(mfRes)
            }

            // Once added in, the held-over totals are cleared so they are never counted twice.
            lastPartitionMoodRangeDiaryNum = 0
            lastPartitionMoodRangeScoreSum = 0f
        }

        // 对所有情绪评分总和
        var moodTotalScore = 0.0f

        for (pFloat in moodPercentScoreList) {
            moodTotalScore += pFloat
        }

        Log.i(
            "MoodTrendView",
            Thread.currentThread().name + ":" + "MoodTrendInfo moodTotalScore:" +
                    moodTotalScore + " moodPercentScoreList:" + moodPercentScoreList
        )

        // The list size is the number of buckets that had scored diaries.
        return MoodTrendInfo(
            moodPercentScoreList.size,
            moodPercentScoreList.sum(),
            moodPercentScoreList
        )
    }

    // 分区内情绪日记的平均分数
    private fun calculateMoodAverageScore(scoreSum: Float, diaryNum: Int): Float {
        // Callers pass a count above zero here, since it already includes any held-over diaries.
        return scoreSum / diaryNum
    }
}
