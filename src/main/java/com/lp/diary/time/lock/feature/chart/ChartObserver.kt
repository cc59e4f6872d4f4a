/*
 * A single function object whose behaviour is fixed by classId at construction and used as an
 * observer callback for the chart fragment. Id 0 rebuilds the fragment's statistics from a diary
 * list and 1 just refreshes. Id 2 refreshes only for a mood-change timestamp newer than the
 * fragment's lastRefreshTime. Id 3 switches the mood track and same-day charts between two display
 * modes from the user's policy and redraws them from the stored statistics, and any other id
 * reapplies the background; it reads and writes the fragment's statistics, lastRefreshTime and
 * binding, and always returns Unit.
 */
package com.lp.diary.time.lock.feature.chart

import android.util.Log
import app.theme.ThemeColors
import app.theme.ThemeManager
import databinding.ChartBinding
import app.theme.transition.ThemeTransitionManager
import china.user.ChinaUserCoreInfo
import policy.ChinaUserPolicy
import app.common.util.buildDiaryStats

class ChartObserver(
    private val fragment: ChartFragment,
    private val classId: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (classId) {
            0 -> {
                // A null value passes this nullable cast but then fails at the !! below with a
                // NullPointerException.
                val list = value as List<*>?
                Log.i("ChartViewModel", Thread.currentThread().name + ":日记list发生变化 showListObserver observe")
                // filterIsInstance keeps only Diary elements and drops nulls; statistics is
                // assigned before refreshStats, so the refresh sees the new list.
                fragment.statistics = buildDiaryStats(list!!.filterIsInstance<com.lp.diary.time.lock.database.table.Diary>())
                fragment.refreshStats()
            }
            1 -> {
                fragment.refreshStats()
            }
            2 -> {
                val timestamp = value as Long
                val last = fragment.lastRefreshTime
                // Strictly newer only: with last = 1000, a timestamp of 1000 or 999 is logged and
                // ignored, while 1001 refreshes and becomes the new last.
                if (timestamp > last) {
                    val content = "收到心情数据变化通知，刷新所有图表: timestamp=$timestamp, last=$last"
                    Log.i("ChartFragment", Thread.currentThread().name + ":" + content)
                    // lastRefreshTime is advanced before refreshing, so a later repeat of the same
                    // timestamp is treated as a duplicate.
                    fragment.lastRefreshTime = timestamp
                    fragment.refreshStats()
                } else {
                    val content = "忽略重复的心情数据变化通知: timestamp=$timestamp, last=$last"
                    com.tencent.mm.opensdk.modelbiz.a_2.v(Thread.currentThread().name, ":", content, "ChartFragment")
                }
            }
            3 -> {
                val user = value as ChinaUserCoreInfo?
                val content = "userType observe: $user"
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "RevenuecatManager")
                // A null user or any other policy takes the else branch; the two branches differ
                // only in passing false (PhaseA1) or true to showMoodData and updateSameDayMode.
                if (user != null && user.policy is ChinaUserPolicy.PhaseA1) {
                    // The binding is cast and null-checked before each chart update, so when the
                    // view's binding is gone each update is skipped on its own.
                    val binding1 = fragment.binding as ChartBinding?
                    if (binding1 != null) {
                        binding1.moodTrackView.showMoodData(false, fragment.getViewModel())
                    }
                    val binding2 = fragment.binding as ChartBinding?
                    if (binding2 != null) {
                        binding2.todayInPastYearChart.updateSameDayMode(null, false)
                    }
                    // Without statistics only the display mode changes and no chart data is
                    // reloaded.
                    val statistics = fragment.statistics
                    if (statistics != null) {
                        val binding3 = fragment.binding as ChartBinding?
                        if (binding3 != null) {
                            val moodTrackLayout = binding3.moodTrackView
                            val viewModel = fragment.getViewModel()
                            // The theme from an ongoing transition wins when it is a ThemeColors.
                            // Otherwise ThemeManager's current theme is used.
                            val theme = ThemeTransitionManager.instance.currentTheme as? ThemeColors
                                ?: ThemeManager.getCurrentTheme()
                            // The day map is copied into a new LinkedHashMap that keeps its key
                            // order and is typed with nullable diaries, as applyDiaryMap takes
                            // them.
                            moodTrackLayout.applyDiaryMap(LinkedHashMap<Long, List<com.lp.diary.time.lock.database.table.Diary?>>(statistics.dayRecordMap), viewModel, theme, false)
                        }

                        val binding4 = fragment.binding as ChartBinding?
                        if (binding4 != null) {
                            val todayInPastYear = binding4.todayInPastYearChart
                            val viewModel = fragment.getViewModel()
                            val theme = ThemeTransitionManager.instance.currentTheme as? ThemeColors
                                ?: ThemeManager.getCurrentTheme()
                            todayInPastYear.loadDiaries(statistics.diaryList, viewModel, theme)
                        }
                    }
                } else {
                    val binding1 = fragment.binding as ChartBinding?
                    if (binding1 != null) {
                        binding1.moodTrackView.showMoodData(true, fragment.getViewModel())
                    }

                    val binding2 = fragment.binding as ChartBinding?
                    if (binding2 != null) {
                        binding2.todayInPastYearChart.updateSameDayMode(null, true)
                    }

                    val statistics = fragment.statistics
                    if (statistics != null) {
                        val binding3 = fragment.binding as ChartBinding?
                        if (binding3 != null) {
                            val moodTrackLayout = binding3.moodTrackView
                            val viewModel = fragment.getViewModel()
                            val theme = ThemeTransitionManager.instance.currentTheme as? ThemeColors
                                ?: ThemeManager.getCurrentTheme()
                            moodTrackLayout.applyDiaryMap(LinkedHashMap<Long, List<com.lp.diary.time.lock.database.table.Diary?>>(statistics.dayRecordMap), viewModel, theme, false)
                        }

                        val binding4 = fragment.binding as ChartBinding?
                        if (binding4 != null) {
                            val todayInPastYear = binding4.todayInPastYearChart
                            val viewModel = fragment.getViewModel()
                            val theme = ThemeTransitionManager.instance.currentTheme as? ThemeColors
                                ?: ThemeManager.getCurrentTheme()
                            todayInPastYear.loadDiaries(statistics.diaryList, viewModel, theme)
                        }
                    }
                }
            }
            else -> {
                // Reached for every classId other than 0 to 3; the value is ignored.
                fragment.applyBackground(null)
            }
        }
        return Unit
    }
}
