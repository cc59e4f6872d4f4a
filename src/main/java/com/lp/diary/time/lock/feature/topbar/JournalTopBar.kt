/*
 * Shows a top bar with a greeting and icon for the time of day, plus back and action buttons
 * tinted with the app theme. getViewBinding inflates the layout and builds the binding by hand.
 * initBinding wires debounced clicks, observes theme changes, applies the current theme and sets
 * the greeting. While the view is attached, scheduleRefresh runs a CountDownTimer that ends at the
 * next period boundary, refreshes the greeting and then reschedules itself. Detaching the view
 * cancels the timer. The hour ranges in scheduleRefresh and getCurrentTimePeriod must stay in
 * step.
 */
package com.lp.diary.time.lock.feature.topbar

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import cloud.alvania.MultiCallback
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import app.databinding.JournalTopBarBinding
import app.diary.importer.CommonUtils
import app.callbacks2.Closeables
import app.theme.ThemeColors
import app.theme.ThemeManager
import diary.search.TimelineViewModel
import app.topbar.actions.TopBarClickHandler
import app.theme.transition.ThemeTransitionManager
import ui.base.BindingFrameLayout
import app.util5.AppUtils
import java.util.Calendar

class JournalTopBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : BindingFrameLayout<JournalTopBarBinding>(context, attrs) {

    companion object { const val DEFAULT_INDEX = 0 }

    enum class TimePeriod { MORNING, NOON, AFTERNOON, EVENING, NIGHT }

    var themeBinding: TimelineViewModel? = null
    var appThemeHolder: MultiCallback? = null
    /**
     * applyTheme stores the theme's rangeColor here. init sets it to -1 after initBinding has run.
     */
    var currentTheme: Int = 0

    /**
     * Holds the single pending refresh. scheduleRefresh replaces it, and onDetachedFromWindow
     * cancels and clears it.
     */
    var countDownTimer: CountDownTimer? = null


    override fun getViewBinding(): JournalTopBarBinding {
        val view = LayoutInflater.from(context).inflate(R.layout.journal_top_bar, this, false)
        addView(view)
        // id is reassigned before each lookup. When a required view comes back null, the exception
        // below therefore names the ID that failed.
        var id = 2131362076
        val backButton = D1_2.n(id, view) as ImageButton?
        if (backButton != null) {
            id = 2131362085
            val actionButton = D1_2.n(id, view) as ImageButton?
            if (actionButton != null) {
                id = 2131362669
                val iconView = D1_2.n(id, view) as ImageView?
                if (iconView != null) {
                    id = 2131363350
                    if (D1_2.n(id, view) as LinearLayout? != null) {
                        // The inflated root is cast to ConstraintLayout, so a layout with a
                        // different root type throws ClassCastException here.
                        val root = view as ConstraintLayout
                        id = 2131363740
                        val greetingView = D1_2.n(id, view) as TextView?
                        if (greetingView != null) {
                            return JournalTopBarBinding(root, backButton, actionButton, iconView, greetingView)
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    init {
        initBinding()
        currentTheme = -1
        AppUtils.dpToPx(50)
        AppUtils.dpToPx(18)
    }

    override fun initBinding() {
        super.initBinding()
        mViewBinding?.greetingView?.typeface =
            CommonUtils.createTypeface(500, false)

        mViewBinding?.let {
            // Both buttons share a 500 ms debounce. TopBarClickHandler takes index 0 for back and
            // 1 for the action button, and index 2 is used below for theme updates.
            AppUtils.setDebouncedClickListener(it.backButton, 500L, TopBarClickHandler(this, 0))
            AppUtils.setDebouncedClickListener(it.actionButton, 500L, TopBarClickHandler(this, 1))
        }

        // The theme observer is tied to the activity's lifecycle. If no activity can be found from
        // the context, the bar does not follow theme changes and only the theme applied below is
        // used.
        val activity = Closeables.findActivity(context)
        if (activity != null) {
            ThemeTransitionManager.getInstance().themeLiveData.observe(
                activity as AppCompatActivity
            ) { TopBarClickHandler(this, 2).invoke(it) }
        }
        // The transition manager's current theme is used if it is an ThemeColors. Otherwise the
        // ThemeManager theme is used.
        applyTheme((ThemeTransitionManager.getInstance().getCurrentTheme() as? ThemeColors)
            ?: ThemeManager.getCurrentTheme())

        // 设置问候语
        updateGreeting()
    }

    /** 使用主题色 */
    fun applyTheme(appTheme: ThemeColors) {
        // Text and both button icons all take the theme's disabledColor.
        currentTheme = appTheme.rangeColor
        mViewBinding?.let { binding ->
            val c = appTheme.disabledColor
            binding.greetingView.setTextColor(c)
            binding.backButton.setColorFilter(c)
            binding.actionButton.setColorFilter(c)
        }
    }


    /**
     * Maps the current period to a greeting string. Morning, noon and afternoon share one icon,
     * and evening and night share the other.
     */
    fun updateGreeting(){
        val timePeriod = getCurrentTimePeriod()
        mViewBinding?.let { binding ->
            val resId = when (timePeriod) {
                TimePeriod.MORNING -> R.string.greeting_morning
                TimePeriod.NOON -> R.string.greeting_noon
                TimePeriod.AFTERNOON -> R.string.greeting_afternoon
                TimePeriod.EVENING -> R.string.greeting_evening
                TimePeriod.NIGHT -> R.string.greeting_night
            }
            binding.greetingView.setText(resId)

            val iconResId = when (timePeriod) {
                TimePeriod.MORNING,
                TimePeriod.NOON,
                TimePeriod.AFTERNOON -> 2131231357
                TimePeriod.EVENING,
                TimePeriod.NIGHT -> 2131231356
            }
            binding.iconView.setImageResource(iconResId)
        }
    }

    /**
     * This is called both from onAttachedToWindow and from onFinish. Cancelling first keeps at
     * most one timer running.
     */
    fun scheduleRefresh() {
        // 如果已有，先取消
        countDownTimer?.cancel()

        // 当前时间
        val now = Calendar.getInstance()
        val hour = now.get(Calendar.HOUR_OF_DAY)

        // 计算下一个时间段的开始时间
        val nextHour = when (hour) {
            in 5..10 -> 11   // 上午 -> 中午
            in 11..13 -> 14  // 中午 -> 下午
            in 14..17 -> 18  // 下午 -> 晚上
            in 18..20 -> 21  // 晚上 -> 夜晚
            in 21..23 -> 5   // 夜晚 -> 第二天早上
            else -> 5        // 凌晨 -> 当天 5:00
        }

        // 计算目标时间的毫秒数
        val targetCal = Calendar.getInstance().apply {
            // 如果是跨天（夜晚 -> 次日5点）
            if (hour in 21..23) add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, nextHour)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // 距离下次刷新的毫秒数
        val delay = (targetCal.timeInMillis - now.timeInMillis + 1000L).coerceAtLeast(1000L)

        // Examples: 20:30 waits until 21:00:01, 22:10 waits until 05:00:01 the next day, and 03:00
        // waits until 05:00:01 the same day. The extra second makes the new hour read as the new
        // period. The minimum of 1000 ms rules out a zero or negative delay.
        // When the next period starts, the greeting is refreshed and the next refresh scheduled.
        countDownTimer = object : CountDownTimer(delay, delay) {
            // The tick interval equals the full delay, so only onFinish does any work.
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                updateGreeting()
                scheduleRefresh()
            }
        }.start()
    }
    /** 获取当前时间所属的时间段 */
    private fun getCurrentTimePeriod(): TimePeriod {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Both late evening (21 to 23) and early morning (0 to 4) count as NIGHT.
        return when (hour) {
            in 5..10 -> TimePeriod.MORNING
            in 11..13 -> TimePeriod.NOON
            in 14..17 -> TimePeriod.AFTERNOON
            in 18..20 -> TimePeriod.EVENING
            else -> TimePeriod.NIGHT
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The refresh timer runs only while the bar is attached to a window.
        scheduleRefresh()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
