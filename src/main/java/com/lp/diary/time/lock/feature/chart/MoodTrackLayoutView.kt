/*
 * Shows a mood-trend card: it builds its view binding from the mood_track layout, colours the
 * views from the current theme, and turns a map of diaries grouped by day into a chart of mood
 * states plus positive and negative percentages. showMoodData either puts fixed sample diaries
 * through applyDiaryMap with force set, or hides the chart layout. applyDiaryMap stores the map
 * and view model, wires the time-range spinner to re-run itself, then has the ChartViewModel build
 * labelled mood indices in a coroutine that fills the trend view and the percentage texts. The
 * showMood flag is shared between these two methods and decides whether unforced updates are
 * ignored, and moodJob holds the one running build.
 */
package com.lp.diary.time.lock.feature.chart

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import ui.base.BindingConstraintLayout
import app.callbacks2.Closeables
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.progress.ProgressBarView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.spinner.TimeRangeSpinner
import app.databinding.MoodTrackBinding
import app.common2.DateTimeHelper
import app.diary.dispatch.LambdaDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import layout.PreferenceFactory
import mood.loader.MoodLoaderManager
import app.backup.ObserverWrapper
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils

/**
 * Compound view whose child views come from getViewBinding and are reached through mViewBinding,
 * which may be null, hence the safe calls throughout.
 */
class MoodTrackLayoutView : BindingConstraintLayout<MoodTrackBinding> {

    companion object {
        const val INITIAL_INDEX: Int = 0
    }

    /**
     * Last map and view model passed to applyDiaryMap, kept on the view after each accepted call.
     */
    var diaryDayMap: LinkedHashMap<Long, List<Diary?>>? = null
    var viewModel: ChartViewModel? = null
    /**
     * Set by showMoodData; while true, applyDiaryMap returns early unless it is called with force
     * set.
     */
    var showMood = false
    /**
     * Coroutine for the latest mood build; a new applyDiaryMap cancels it so an older build cannot
     * overwrite newer results.
     */
    private var moodJob: Job? = null
    override fun getViewBinding(): MoodTrackBinding? {
            // Inflated with attachToRoot false and then added by hand, so the root is a direct
            // child of this view before the child lookups run.
            val inflaterView = LayoutInflater.from(context).inflate(R.layout.mood_track, this, false)
            addView(inflaterView)
            val iconOne = D1_2.n(R.id.icon_one, inflaterView) as ImageView?
            val iconThree = D1_2.n(R.id.icon_three, inflaterView) as ImageView?
            val chartLayout = D1_2.n(R.id.chart_layout, inflaterView) as ConstraintLayout?
            val chartFrame = D1_2.n(R.id.chart_frame, inflaterView) as FrameLayout?
            val headerText = D1_2.n(R.id.header_text, inflaterView) as TextView?
            val valuePositive = D1_2.n(R.id.value_positive, inflaterView) as TextView?
            val iconTwo = D1_2.n(R.id.icon_two, inflaterView) as ImageView?
            val trendTimeRangeSpinner = D1_2.n(R.id.timeRange_spinner, inflaterView) as TimeRangeSpinner?
            val subtitleText = D1_2.n(R.id.subtitle_text, inflaterView) as TextView?
            val titleText = D1_2.n(R.id.title_text, inflaterView) as TextView?
            val promptText = D1_2.n(R.id.prompt_text, inflaterView) as TextView?
            val chartProgressBar = D1_2.n(R.id.chart_progress_bar, inflaterView) as ProgressBarView?
            val chartProgressText = D1_2.n(R.id.chart_progress_text, inflaterView) as TextView?
            val chartMoodTrendView = D1_2.n(R.id.chart_mood_trend_view, inflaterView) as MoodTrendView?
            val valueNegative = D1_2.n(R.id.value_negative, inflaterView) as TextView?
            val cardView = D1_2.n(R.id.card_view, inflaterView) as MaterialCardView?

            // Checked in layout order so the first missing view is reported
            if (chartFrame == null) {
                // Each missing child aborts binding with an NPE that carries the resource name of
                // the absent ID, so the view cannot be created with a partial binding.
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.chart_frame))
                )
            }
            if (titleText == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.title_text))
                )
            }
            if (chartLayout == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.chart_layout))
                )
            }
            if (iconOne == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.icon_one))
                )
            }
            if (iconTwo == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.icon_two))
                )
            }
            if (iconThree == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.icon_three))
                )
            }
            if (cardView == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.card_view))
                )
            }
            if (chartProgressBar == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.chart_progress_bar))
                )
            }
            if (chartProgressText == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.chart_progress_text))
                )
            }
            if (chartMoodTrendView == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.chart_mood_trend_view))
                )
            }
            if (promptText == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.prompt_text))
                )
            }
            if (valuePositive == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.value_positive))
                )
            }
            if (valueNegative == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.value_negative))
                )
            }
            if (headerText == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.header_text))
                )
            }
            if (subtitleText == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.subtitle_text))
                )
            }
            if (trendTimeRangeSpinner == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        inflaterView.resources.getResourceName(R.id.timeRange_spinner))
                )
            }

            // The root is cast to ConstraintLayout, so the mood_track layout's root element must
            // be one.
            return MoodTrackBinding(
                inflaterView as ConstraintLayout, chartFrame, titleText, chartLayout,
                iconOne, iconTwo, iconThree, cardView, chartProgressBar, chartProgressText, chartMoodTrendView,
                promptText, valuePositive, valueNegative, headerText, subtitleText,  trendTimeRangeSpinner
            )
        }

    /**
     * Only this constructor is declared, so creating the view needs an AttributeSet, as layout
     * inflation supplies.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, null)

    /**
     * With show true, sets showMood first and then calls applyDiaryMap with force true, because
     * the guard in applyDiaryMap would otherwise reject the sample data once showMood is true.
     */
    fun showMoodData(show: Boolean, viewModel: ChartViewModel) {
        this.showMood = show
        if (show) {
            // Fixed sample diaries for today and the five days before
            val diaries3 = arrayOfNulls<Diary?>(1 )
            val diaries4 = arrayOfNulls<Diary?>(1 )
            val diaries0 = arrayOfNulls<Diary?>(1 )
            val diaries1 = arrayOfNulls<Diary?>(1 )
            val diaries2 = arrayOfNulls<Diary?>(1 )
            val diaries5 = arrayOfNulls<Diary?>(1 )
            val diaries6 = arrayOfNulls<Diary?>(1 )

            val now = System.currentTimeMillis()
            // Day offsets are computed in Int milliseconds; the largest, five days, is 432,000,000
            // and fits in Int before it is widened to Long by the subtraction from now.
            val oneDayAgo = now - (24 * 60 * 60 * 1000)
            val twoDaysAgo = now - (2 * 24 * 60 * 60 * 1000)
            val threeDaysAgo = now - (3 * 24 * 60 * 60 * 1000)
            val fourDaysAgo = now - (4 * 24 * 60 * 60 * 1000)
            val fiveDaysAgo = now - (5 * 24 * 60 * 60 * 1000)
            val resultMap = LinkedHashMap<Long, List<Diary?>>()
            // The sample runs from today back five days: happy for today and the two days before,
            // normal three days back, and ungryMood four and five days back.
            val diary0 = Diary.createMock(10000, "", "", now, MoodLoaderManager.happyMood().uuid)
            diaries0[0] = diary0
            diaries1[0] = diary0
            val diary1 = Diary.createMock(10001, "", "", oneDayAgo, MoodLoaderManager.happyMood().uuid)
            diaries2[0] = diary1
            val diary2 = Diary.createMock(10002, "", "", twoDaysAgo, MoodLoaderManager.happyMood().uuid)
            diaries3[0] = diary2
            val diary3 = Diary.createMock(10003, "", "", threeDaysAgo, MoodLoaderManager.normalMood().uuid)
            diaries4[0] = diary3
            val diary4 = Diary.createMock(10004, "", "", fourDaysAgo, MoodLoaderManager.ungryMood().uuid)
            diaries5[0] = diary4
            val diary5 = Diary.createMock(10005, "", "", fiveDaysAgo, MoodLoaderManager.ungryMood().uuid)
            diaries6[0] = diary5

            // Keys are normalised with dayStartMillis so each entry keys a whole day, and the
            // LinkedHashMap keeps insertion order, newest day first.
            resultMap[DateTimeHelper.dayStartMillis(now)] = diaries0.toList()
            resultMap[DateTimeHelper.dayStartMillis(now)] = diaries1.toList()
            resultMap[DateTimeHelper.dayStartMillis(oneDayAgo)] = diaries2.toList()
            resultMap[DateTimeHelper.dayStartMillis(twoDaysAgo)] = diaries3.toList()
            resultMap[DateTimeHelper.dayStartMillis(threeDaysAgo)] = diaries4.toList()
            resultMap[DateTimeHelper.dayStartMillis(fourDaysAgo)] = diaries5.toList()
            resultMap[DateTimeHelper.dayStartMillis(fiveDaysAgo)] = diaries6.toList()
            // Uses the transition manager's theme when it is a ThemeColors, otherwise falls back
            // to ThemeManager's current theme.
            val currentTheme = ThemeTransitionManager.currentTheme as? ThemeColors ?: ThemeManager.currentTheme
            applyDiaryMap(resultMap, viewModel, currentTheme, true)
            // The chart becomes visible at once, while the trend and percentages fill in later
            // when the coroutine launched by applyDiaryMap finishes.
            mViewBinding?.chartLayout?.visibility = View.VISIBLE
        } else {
            mViewBinding?.chartLayout?.visibility = View.GONE
        }

    }

    /**
     * Runs the base binding setup first, so mViewBinding is available for the colouring and
     * listener code below.
     */
    override fun initBinding() {
        super.initBinding()
        val chartBorder = mViewBinding?.chartFrame
        val currentTheme = ThemeTransitionManager.currentTheme as? ThemeColors ?: ThemeManager.currentTheme
        // Only the base colour of the chart frame is set here; applyDiaryMap sets text and icon
        // colours.
        applyBackgroundColor(chartBorder, currentTheme.baseColor)
        mViewBinding?.let { binding ->
            AppUtils.setDebouncedClickListener(binding.chartFrame, 500L) {
            }
        }
        val contextValue = context
        // Theme changes are observed only when the context leads to an activity, and that activity
        // must be an AppCompatActivity for the lifecycle-owner cast to succeed; observation then
        // ends with the activity's lifecycle.
        val activity =  Closeables.findActivity(contextValue)
        activity?.let {
            val lifecycleOwner = it as AppCompatActivity
            val observer = LambdaDispatcher(14, this)
            ThemeTransitionManager.themeLiveData.observe(lifecycleOwner, ObserverWrapper(18, observer))
        }
    }



    /**
     * Re-colours texts and icons from appTheme, syncs the spinner with viewModel.trendTimeRange,
     * then rebuilds the chart asynchronously from diaryDayMap.
     */
    fun applyDiaryMap(
        diaryDayMap: LinkedHashMap<Long, List<Diary?>>,
        viewModel: ChartViewModel,
        appTheme: ThemeColors,
        force: Boolean
    ) {
        // Example: with sample data showing (showMood true), a spinner change calls back with
        // force false and stops here, so the samples stay in place.
        if (showMood && !force) return

        this.diaryDayMap = diaryDayMap
        this.viewModel = viewModel

        mViewBinding?.headerText?.setTextColor(appTheme.subtitleColor)
        mViewBinding?.apply {
            AppUtils.setImageTint(iconTwo, appTheme.inactiveColor)
        }
        mViewBinding?.apply {
            AppUtils.setImageTint(iconThree, appTheme.inactiveColor)
        }
        mViewBinding?.apply {
            AppUtils.setImageTint(iconOne, appTheme.inactiveColor)
        }
        mViewBinding?.subtitleText?.setTextColor(appTheme.subtitleColor)
        mViewBinding?.promptText?.setTextColor(appTheme.outlineColor)
        mViewBinding?.timeRangeSpinner?.apply {
            val positionToUse = viewModel.trendTimeRange

            // The callback stores the chosen index in the view model, then re-applies the same map
            // and theme, so the range is read from viewModel.trendTimeRange on every rebuild.
            onSelected = {
                viewModel.trendTimeRange = it as Int
                applyDiaryMap(diaryDayMap, viewModel, appTheme, false)
            }
            // Restores the spinner to the range the view model already holds, so a rebuilt view
            // shows the stored choice.
            setSelection(positionToUse)
        }
        moodJob?.cancel()
        // MainScope runs on the main thread, so the view updates after buildMoodMap can touch the
        // views directly.
        moodJob = MainScope().launch {
            val moodMap = viewModel.buildMoodMap(context, diaryDayMap)
            // If this job was cancelled by a newer applyDiaryMap while the map was being built,
            // the stale result is dropped before any view is changed.
            if (!isActive) return@launch

            val labels = mutableListOf<String>()
            // Entries are charted in ascending key order, whatever order the map returned them in.
            val sortedEntries = moodMap.entries.sortedBy { it.key }

            val moodStates = mutableListOf<MoodState>()

            for ((_, pair) in sortedEntries) {
                val (label, moodIndex) = pair
                labels.add(label)

                // Index -1 maps to Positive, 0 to Neutral and 1 to Negative; any other value is
                // shown as Neutral, so unknown indices never count towards either percentage.
                val state = when (moodIndex) {
                    -1 -> MoodState.Positive
                    0 -> MoodState.Neutral
                    1 -> MoodState.Negative
                    else -> MoodState.Neutral
                }
                moodStates.add(state)
            }

            mViewBinding?.chartMoodTrendView?.setMoodData(moodStates, labels,appTheme.subtitleColor)
            val total = moodStates.size
            // Integer division truncates; for example 6 states with 1 Negative gives 1 * 100 / 6 =
            // 16, and an empty map gives 0 for both rather than dividing by zero.
            val positiveProgress = if (total == 0) 0 else moodStates.count { it == MoodState.Positive } * 100 / total
            val negativeProgress = if (total == 0) 0 else moodStates.count { it == MoodState.Negative } * 100 / total
            mViewBinding?.valuePositive?.setTextColor(appTheme.titleColor)
            mViewBinding?.valueNegative?.setTextColor(appTheme.titleColor)
            // Displayed as whole numbers with a percent sign, such as "50%" for 3 positive states
            // out of 6.
            mViewBinding?.valuePositive?.text = "$positiveProgress%"
            mViewBinding?.valueNegative?.text = "$negativeProgress%"
        }
    }

    /**
     * Reuses an existing GradientDrawable and only changes its colour, keeping its shape; any
     * other background is replaced by a new rounded drawable.
     */
    fun applyBackgroundColor(layout: FrameLayout?, color: Int) {
        if (layout == null) return

        val currentBackground = layout.background
        if (currentBackground is GradientDrawable) {
            currentBackground.setColor(color)
        } else {
            val newBackground = PreferenceFactory.createRoundedDrawable(color)
            // The radius is 23 dp converted to pixels, for example 46 px on a screen with density
            // 2.0.
            newBackground.cornerRadius = 23f * resources.displayMetrics.density
            layout.background = newBackground
        }
    }

}

/** The mood of one day in the track: from a positive, neutral or negative mood index. */
enum class MoodState { Positive, Neutral, Negative }
