/*
 * Shows the statistics tab. It inflates the chart layout into a ChartBinding, colours its cards
 * from a ThemeColors, and fills the summary, recent-days, mood-track, tag/mood bar and same-day
 * charts from the SummaryData held in statistics. onViewCreated points the ChartViewModel at a DAO
 * LiveData of active summaries and registers numbered ChartObserver instances for the ViewModel's
 * list and four app-wide LiveData sources. refreshStats stamps the start of the day it ran on;
 * onResume compares that stamp with today and, when they differ, rebuilds statistics from the
 * ViewModel's last list and refreshes again. Every view access goes through binding?., so nothing
 * is touched while binding is null.
 */
package com.lp.diary.time.lock.feature.chart

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import app.background.CustomHomeBg
import app.launch.BaseBindingFragment
import app.diary.dispatch.LambdaDispatcher
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.tencent.mm.opensdk.modelbiz.a_2
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.bridge2.DiaryDaoImpl
import databinding.ChartBinding
import databinding.DiaryDataSummaryBinding
import app.databinding.DiaryRecentRecordBinding
import app.feature.AppBridge
import app.backup.ObserverWrapper
import app.callbacks.ObserverAdapter
import pay.PaySuccessFlagHolder
import app.util6.ErrorReporter
import mood.loader.MoodLoaderManager
import sync.SyncEvents
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion as ViewUtils
import app.common.util.buildDiaryStats
import com.lp.diary.time.lock.database.table.Diary
import app.common.util.ColorResolver
import java.util.Locale

class ChartFragment : BaseBindingFragment<ChartBinding>(){

    /**
     * Fragment-scoped ViewModel from viewModels(). It is created on first access and kept across
     * configuration changes, and getViewModel hands the same instance to every chart.
     */
    private val viewModelLazy: ChartViewModel by viewModels()

    @JvmField
    var statistics: SummaryData? = null

    @JvmField
    var lastRefreshTime: Long = 0

    /**
     * Start-of-day timestamp from DateTimeHelper.startOfToday(), taken at the end of each
     * refreshStats. 0 means no refresh has happened yet, and onResume treats that as no day
     * change.
     */
    @JvmField
    var lastRefreshDayZeroTime: Long = 0

    /**
     * Recolours the background and every themed text, icon and card. Each block is skipped when
     * its view or child binding is null. The casts assume the summary and recent-days views carry
     * a DiaryDataSummaryBinding and a DiaryRecentRecordBinding.
     */
    override fun applyTheme(appTheme: ThemeColors) {
        applyBackground(appTheme)
        binding?.emptyView?.setTextColor(appTheme.getDisabledColor())

        binding?.summary?.mViewBinding?.let {
            it as DiaryDataSummaryBinding
            val subtitleColor = appTheme.getSubtitleColor()
            it.totalDaysCount.setTextColor(subtitleColor)
            it.totalDiariesCount.setTextColor(subtitleColor)
            it.mediaNum.setTextColor(subtitleColor)
            it.continuousWritingRecord.setTextColor(subtitleColor)
            it.totalCharactersCount.setTextColor(subtitleColor)
            it.totalDaysCountDesc.setTextColor(subtitleColor)
            it.totalWritingTime.setTextColor(subtitleColor)
            it.totalDiariesCountDesc.setTextColor(subtitleColor)
        }

        binding?.recentDaysDataContainer?.mViewBinding?.let {
            it as DiaryRecentRecordBinding
            val subtitleColor = appTheme.getSubtitleColor()
            it.titleText.setTextColor(subtitleColor)
            it.subtitleText.setTextColor(subtitleColor)
            it.day1Label.setTextColor(subtitleColor)
            it.day2Label.setTextColor(subtitleColor)
            it.day3Label.setTextColor(subtitleColor)
            it.day4Label.setTextColor(subtitleColor)
            it.day5Label.setTextColor(subtitleColor)
            it.day6Label.setTextColor(subtitleColor)
            it.day6Label.setTextColor(subtitleColor)
            it.todayLabel.setTextColor(subtitleColor)
            // This later call wins, so the today label shows the today colour rather than the
            // subtitle colour set above.
            it.todayLabel.setTextColor(appTheme.getTodayColor())

            val lineColor = appTheme.getLineColor()
            it.captionText.setTextColor(lineColor)
            it.footnoteText.setTextColor(lineColor)

            // Dark mode asks for bold on the current face. Light mode uses Typeface.create(...,
            // NORMAL) to derive a non-bold face, because setTypeface(tf, NORMAL) on an already
            // bold face would leave it bold.
            val tv = it.todayLabel
            if (appTheme.isDarkMode()) {
                tv.setTypeface(tv.typeface, Typeface.BOLD)
            } else {
                tv.setTypeface(Typeface.create(tv.typeface, Typeface.NORMAL))
            }
        }

        // The gallery card first takes the theme's card styling, then its title, description and
        // icon are coloured. The casts require those views to be a TextView, a TextView and an
        // ImageView.
        binding?.photo?.let {
            appTheme.applyToCard(it)

            val subtitleColor = appTheme.getSubtitleColor()
            (it.cardBinding.titleView as TextView).setTextColor(subtitleColor)

            val lineColor = appTheme.getLineColor()
            (it.cardBinding.descView as TextView).setTextColor(lineColor)

            (it.cardBinding.iconView as ImageView).setColorFilter(lineColor)
        }
    }

    /**
     * Inflates R.layout.chart without a parent and resolves each required child by ID. A missing
     * child throws NullPointerException with the ID's resource name, so a layout edit that drops
     * or renames a view fails here when the binding is first created.
     */
    override fun createBinding(): ChartBinding {
        val rootView = layoutInflater.inflate(R.layout.chart, null, false)
        val root = rootView as ConstraintLayout
        val emptyView = D1_2.n(
            R.id.empty_view,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.empty_view)
                )
            )
        val scrollView = D1_2.n(
            R.id.rootScrollView,
            rootView
        ) as ScrollView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.rootScrollView)
                )
            )
        val moodTrackLayoutView = D1_2.n(
            R.id.moodTrackView,
            rootView
        ) as MoodTrackLayoutView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.moodTrackView)
                )
            )
        val galleryCardView = D1_2.n(
            R.id.photo,
            rootView
        ) as GalleryCardView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.photo)
                )
            )
        val diaryRecentRecordView = D1_2.n(
            R.id.recentDaysDataContainer,
            rootView
        ) as DiaryRecentRecordView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.recentDaysDataContainer)
                )
            )
        val diaryDataSummaryView = D1_2.n(
            R.id.summary,
            rootView
        ) as DiaryDataSummaryView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.summary)
                )
            )
        val tagMoodNumBar = D1_2.n(
            R.id.tagMoodNumBar,
            rootView
        ) as TagMoodNumBar?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.tagMoodNumBar)
                )
            )
        val todayInPastYearLayoutView = D1_2.n(
            R.id.todayInPastYearChart,
            rootView
        ) as TodayInPastYearLayoutView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.todayInPastYearChart)
                )
            )
        // The root ConstraintLayout is passed twice, once as the binding's root and once as its
        // own field. The argument order must match the ChartBinding constructor.
        return ChartBinding(
            root,
            root,
            emptyView,
            scrollView,
            moodTrackLayoutView,
            galleryCardView,
            diaryRecentRecordView,
            diaryDataSummaryView,
            tagMoodNumBar,
            todayInPastYearLayoutView
        )
    }

    /**
     * Pushes statistics into every chart: it logs the totals, fills the summary counters, then
     * hands the day map, the full diary list and the current theme to the other cards. The early
     * return on null statistics leaves all views and lastRefreshDayZeroTime untouched.
     */
    fun refreshStats() {
        val statistics = statistics ?: return
        val diaryTotalNormalNum: Int =
            statistics.diaryTotalNormalNum
        val recordDaySum: Int =
            statistics.recordDaySum
        val charLength: Long = statistics.charLength
        val str =
            "\u65e5\u8bb0list\u53d1\u751f\u53d8\u5316 - \u603b\u6570:" + diaryTotalNormalNum + ", \u8bb0\u5f55\u5929\u6570:" + recordDaySum + ", \u603b\u5b57\u6570:" + charLength + ", \u8fde\u7eed\u5929\u6570:" + statistics.lastRecentDiaryContinueNum
        a_2.s(
            Thread.currentThread().name,
            ":",
            str,
            "ChartViewModel"
        )
        // The entry count of dayRecordMap is what totalDaysCount shows; for example, a map with 3
        // keys gives the text "3".
        val map = statistics.dayRecordMap
        binding?.summary?.let { summaryView ->
            var currentLocale: Locale
            summaryView.mViewBinding?.let {
                it as DiaryDataSummaryBinding
                val string: String
                it.totalDaysCount.text = map.size.toString()
                it.mediaNum.text =
                    statistics.totalMediaCount.toString()
                // totalCharactersCount shows diaryTotalNormalNum, while charLength goes to
                // totalWritingTime in compact form.
                it.totalCharactersCount.text = diaryTotalNormalNum.toString()
                // Compact formatting uses the first locale of the view's configuration plus the
                // default locale's country. Any exception falls back to the raw number, so
                // charLength 12345 would show "12345".
                string = try {
                    currentLocale = summaryView.resources.configuration.locales.get(0)
                    CompactNumberFormatter.formatCompact(
                        charLength,
                        currentLocale,
                        Locale.getDefault().country
                    )
                } catch (e: Exception) {
                    charLength.toString()
                }
                it.totalWritingTime.text = string
                // Registered again on every refresh through setDebouncedClickListener, with a 500
                // ms interval.
                ViewUtils.setDebouncedClickListener(
                    it.autoRecordDescView,
                    500L,
                    SummaryClickListener(summaryView, 1)
                )
            }
            // Re-evaluated on each refresh, so the hint row hides once its closed flag has been
            // stored.
            summaryView.updateHintAnimation()
        }
        // Each remaining card uses the transition manager's current theme when it is a
        // ThemeColors, and otherwise falls back to ThemeManager's theme.
        binding?.recentDaysDataContainer?.bindSummary(
            statistics,
            ThemeTransitionManager.instance
                .getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
        )
        // LinkedHashMap(map) gives each card its own shallow copy in the same key order. A card
        // that changes its map therefore leaves statistics.dayRecordMap and the other cards' maps
        // unchanged; the diary lists inside are still shared.
        binding?.moodTrackView?.applyDiaryMap(
            LinkedHashMap<Long, List<Diary?>>(map),
            getViewModel(),
            ThemeTransitionManager.instance
                .getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme(),
            false
        )
        binding?.tagMoodNumBar?.setDiaryData(
            LinkedHashMap<Long, List<Diary>>(map),
            getViewModel()
        )
        // The same-day chart gets the full diary list rather than the day map.
        binding?.todayInPastYearChart?.loadDiaries(
            statistics.diaryList,
            getViewModel(),
            ThemeTransitionManager.instance
                .getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
        )
        // Stamped last, so onResume only sees a day for which the cards were actually filled.
        lastRefreshDayZeroTime = DateTimeHelper.startOfToday()
    }

    /**
     * 应用背景色，主题从参数获取，参数为空时取当前主题
     */
    fun applyBackground(theme: ThemeColors?) {
        // Uses the explicit theme first, then the transition manager's current theme if it is a
        // ThemeColors, then ThemeManager's theme.
        val theme = theme ?: ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
        // When a custom home background is set, the alpha variant of the background colour is
        // used; otherwise the plain background colour.
        val bgColor = if (CustomHomeBg.instance.hasCustomHomeBg()) theme.getBackgroundColorWithAlpha() else theme.getBackgroundColor()
        binding?.chartRoot?.setBackgroundColor(bgColor)
    }

    fun getViewModel(): ChartViewModel {
        return viewModelLazy
    }

    /**
     * Recomputes statistics only when the calendar day has changed since the last refresh. For
     * example, a stamp from yesterday's start and a resume today give different values, so the
     * stats are rebuilt. A stamp of 0 or of today's start skips the work.
     */
    override fun onResume() {
        super.onResume()

        val currentTodayZeroTime = DateTimeHelper.startOfToday()

        // 基于日期判断，不含时间
        if (lastRefreshDayZeroTime == 0L || lastRefreshDayZeroTime == currentTodayZeroTime) {
            a_2.v(
                Thread.currentThread().name, ":",
                "onResume - 日期未变化，跳过刷新 (lastRefreshDayZeroTime:" + lastRefreshDayZeroTime + ", todayZeroTime:" + currentTodayZeroTime + ")", "ChartFragment"
            )
        } else {
            // With no value in the ViewModel's LiveData there is nothing to rebuild from. The
            // method returns and the stamp keeps the older day, so a later resume tries again.
            val list = getViewModel().liveData.value as List<*>? ?: return
            Log.i(
                "ChartFragment",
                Thread.currentThread().name + ":" +
                    "onResume - 检测到日期变化，重新计算统计数据 (上次:" + lastRefreshDayZeroTime + ", 现在:" + currentTodayZeroTime + ")"
            )
            // The list is cast unchecked to List<Diary>. buildDiaryStats turns it into a fresh
            // SummaryData before refreshStats redraws the cards and re-stamps the day.
            statistics = buildDiaryStats(list as List<Diary>)
            refreshStats()
        }
    }

    /**
     * Wires the view in this order: scroll setup, the recent-days card's initial theme, the saved
     * chart ranges, the diary data source, the LiveData observers, then showing or hiding the
     * premium charts. Every observer is bound to viewLifecycleOwner, so LiveData removes it when
     * this view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding?.rootScrollView?.let { setupScrollView(it) }
        binding?.recentDaysDataContainer?.applyTheme(
            ThemeTransitionManager.instance
                .getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
        )
        ColorResolver.ensureInitialized()
        // The trend and weather ranges are read from PrefsStore under MOOD_TREND_TIME_RANGE and
        // WEATHER_MOOD_TAGBAR_TIME_RANGE and handed to the ViewModel.
        getViewModel().setTrendTimeRange(
            PrefsStore.getInt(
                0,
                "MOOD_TREND_TIME_RANGE"
            )
        )
        ColorResolver.ensureInitialized()
        getViewModel().setWeatherTimeRange(
            PrefsStore.getInt(
                0,
                "WEATHER_MOOD_TAGBAR_TIME_RANGE"
            )
        )
        // The ViewModel can outlive this view, so its stored source may come from earlier.
        // Observers this view lifecycle registered on that source are removed before the field is
        // replaced.
        getViewModel().sourceLiveData?.removeObservers(viewLifecycleOwner)

        // diaryDao() must return a DiaryDaoImpl or this cast throws. The LiveData from
        // observeActiveSummaries is kept on the ViewModel, and its changes go to a
        // LambdaDispatcher built around the ViewModel.
        val source = (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl).observeActiveSummaries()
        getViewModel().sourceLiveData = source
        source.observe(
            viewLifecycleOwner,
            ObserverWrapper(
                15,
                LambdaDispatcher(12, getViewModel())
            )
        )
        // Each source gets a ChartObserver on this fragment with its own index: 0 for the
        // ViewModel list, 1 for sync events, 2 for moods, 3 for user info and 4 for custom
        // background changes.
        getViewModel().liveData.observe(
            getViewLifecycleOwner(),
            ObserverAdapter(11, ChartObserver(this, 0))
        )
        SyncEvents.event.observe(
            getViewLifecycleOwner(),
            ObserverAdapter(11, ChartObserver(this, 1))
        )
        MoodLoaderManager.moodsLiveData.observe(
            getViewLifecycleOwner(),
            ObserverAdapter(11, ChartObserver(this, 2))
        )

        // The mood track and same-day charts are set up only when the premium feature is present;
        // otherwise both are hidden.
        if (ErrorReporter.getInstance().hasPremiumFeature()) {
            // shouldBypassInit 为 false 时直接执行后面的代码
            // shouldBypassInit 为 true 时，只要 refreshDataMetrics 没成功，就会执行后面的代码
            if (!ErrorReporter.getInstance().shouldBypassInit() || !NativeLib.refreshDataMetrics()){
                // Because of short-circuiting, NativeLib.refreshDataMetrics is called only when
                // shouldBypassInit is true.
                binding?.moodTrackView?.showMoodData(
                    false,
                    getViewModel()
                )
                binding?.todayInPastYearChart?.let {
                    it.updateSameDayMode(
                        null,
                        false
                    )
                }
            }
        } else {
            // GONE removes both cards from layout, so they take no space in the scroll column.
            binding?.moodTrackView?.setVisibility(View.GONE)
            binding?.todayInPastYearChart?.let { ViewUtils.setGone(it) }
        }
        PaySuccessFlagHolder.userInfoData.observe(
            viewLifecycleOwner,
            ObserverAdapter(11, ChartObserver(this, 3))
        )

        // 监听自定义背景变化
        CustomHomeBg.bgChanged.observe(
            viewLifecycleOwner,
            ObserverAdapter(11, ChartObserver(this, 4))
        )
    }
}

/** The charts tab scrolls under the home bottom bar: no overscroll glow and no scroll bar. */
private fun setupScrollView(scrollView: android.view.View) {
    scrollView.overScrollMode = android.view.View.OVER_SCROLL_NEVER
    scrollView.isVerticalScrollBarEnabled = false
}
