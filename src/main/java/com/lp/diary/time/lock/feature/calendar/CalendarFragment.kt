/*
 * Shows a month calendar, a header with the chosen date, year and holiday names, and a list of
 * that day's diaries below it. onViewCreated sizes and styles the calendar, makes this fragment
 * its select, month and year listener, and sets up a StickerAdapter list. It also subscribes
 * callbacks to shared LiveData sources for the view's lifetime. Picking a day refreshes the header
 * and asks the view model to load that day's diaries, which come back through resultLiveData. The
 * selected date and the collapsed state go into the saved bundle and are put back only after the
 * calendar is configured.
 */
package com.lp.diary.time.lock.feature.calendar

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.DiaryState
import app.background.CustomHomeBg
import app.callbacks.ActionDispatcher
import app.callbacks.ObserverAdapter
import app.common.util.AppContextProvider
import app.common.util.ColorResolver
import app.common.util.applyStatusBarPadding
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.databinding.CalendarBinding
import app.diary.dispatch.LambdaDispatcher
import app.diary.timeline.BottomSpacingDecoration
import app.display.AppState
import layout.PreferenceFactory
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setImageTint as setTint
import app.util5.AppUtils.Companion.setVisible
import app.guide.GuideState
import app.launch.BaseBindingFragment
import app.sticker2.StickerClickListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.thumbs.CalendarThumbs
import app.ui.holder.StickerAdapter
import app.util5.AppUtils
import com.airbnb.lottie.k_2
import com.google.android.gms.internal.measurement.D1_2
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.ItemShowType
import com.lp.diary.time.lock.R
import com.tencent.mm.opensdk.modelbiz.a_2
import kotlinx.coroutines.MainScope
import mood.loader.MoodLoaderManager
import com.haibin.calendarview.CalendarStyle
import text.StringFormat

class  CalendarFragment : BaseBindingFragment<CalendarBinding>(), CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener , View.OnClickListener, CalendarView.OnMonthChangeListener {
    /**
     * Handles a selected day. It records the year and stores the day's millis in
     * DiaryState.lastLoadedTime, which setUserVisibleHint compares with -1. It logs the date,
     * isClick and scheme, redraws the header, then asks the view model to load that day's diaries
     * with this fragment passed along.
     */
    override fun n(calendar: Calendar, isClick: Boolean) {
        binding?.yearText?.setVisible()
        curYear = calendar.year
        DiaryState.lastLoadedTime = calendar.timeInMillis
        val y = calendar.year
        val m = calendar.month
        val d = calendar.day
        // The scheme is read only to go into the log line below.
        val mood = calendar.scheme

        // The message chains date parts, isClick and the scheme with fixed separators. It is
        // logged on every selection, whether it came from a click or not.
        val msg = StringFormat.buildDateLog(y, m, "  -- ", "  --  ", "  -- ").append(d).append("  --  ").append(isClick)
                .append("  --   ").append(mood).append("content").toString()
        PreferenceFactory.logError(Thread.currentThread().name, ":", msg, " localizedMessage:null", "CalendarFragment")
        binding?.let { updateHeader(it, calendar) }
        viewModel.loadDayDiaries(calendar.timeInMillis, this)
    }

    /**
     * Puts only the year on dateText. The next updateHeader call overwrites it with the day and
     * month again.
     */
    override fun o(year: Int) {
        binding?.dateText?.text = year.toString()
    }
    /**
     * Updated on every selection and set once from calendarView.curYear when the view is created.
     */
    var curYear: Int = 0
    /**
     * Kept so applyTheme can redraw the list rows. It stays null until onViewCreated creates the
     * adapter.
     */
    var adapter: StickerAdapter? = null
    private val viewModel: CalendarViewModel by viewModels()
    var savedTimeMillis: Long = 0
    val scope = MainScope()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        binding?.headerBar?.apply() {
            applyStatusBarPadding(this)
        }
        // The return value is ignored here. onResume uses the same call to decide whether to
        // restyle.
        HolidayCalendarUtils.updateLocale(requireContext())
        binding?.let {
            binding ->

            binding.dateText.setDebouncedClickListener(500L, ActionDispatcher(binding, 28, this))
            binding.topContainer.setDebouncedClickListener(500L, CalendarCallback(this, 1))
            binding.backButton.setDebouncedClickListener(500L, LambdaDispatcher(10, binding))

            // Cell height: a seventh of the width left after the side margins, but never below 56dp
            val calculatedWeight = ((AppContextProvider.appContext().resources.displayMetrics.widthPixels - dpToPx(15) * 2) / 7f).toInt()

            val dots = dpToPx(56)
            // Worked example: at 1080 px width and density 3, (1080 − 90) / 7 gives 141. 56 dp is
            // 168 px, so the cells get 168.
            val weight = calculatedWeight.coerceAtLeast(dots)

            // Height and style are applied before the listeners are attached and before the first
            // load.
            binding.calendarView.setCalendarItemHeight(weight)
            binding.calendarView.f()
            binding.calendarView.j(getThemeStyle(null), false)
            binding.calendarView.setOnCalendarSelectListener(this)
            binding.calendarView.setOnMonthChangeListener(this)
            binding.calendarView.setOnYearChangeListener(this)
            // Applies the first day of the week from AppState. The dayOfWeekChanged observer
            // registered below can change it later.
            updateCalendarMode()
            curYear = binding.calendarView.curYear
            binding.todayText.text = binding.calendarView.curDay.toString()
            // Loads diaries and fills the header from the delegate's m0 calendar, so the screen
            // has content before any selection callback fires.
            viewModel.loadDayDiaries(binding.calendarView.delegate.m0.timeInMillis, this)
            updateHeader(binding, binding.calendarView.delegate.m0)

            savedInstanceState?.let{

                // Only a three-entry array, as written by onSaveInstanceState in year, month, day
                // order, is used. Any other length is ignored.
                it.getIntArray("calendar_selected_date")?.takeIf { date -> date.size == 3}?.let{ date ->
                    binding.calendarView.d(date[0], date[1], date[2])
                }
                if(it.getBoolean("calendar_collapsed")) {
                    val handleCollapse = k_2(13, binding)

                    // Posting queues the collapse behind the current main-thread work instead of
                    // running it during onViewCreated.
                    binding.calendarLayout.post(handleCollapse)
                }
            }
        }

        val layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        binding!!.recyclerView.setLayoutManager(layoutManager)
        // Adds 30 dp of spacing from the bottom so the last rows are not flush with the screen
        // edge.
        binding!!.recyclerView.addItemDecoration(BottomSpacingDecoration(dpToPx(30)))
        val stickerAdapter = StickerAdapter()
        // The click binder gets this fragment, so row clicks are handled with access to it.
        stickerAdapter.addBinder(StickerClickListener(1, this))
        binding!!.recyclerView.setAdapter(stickerAdapter)
        adapter = stickerAdapter

        // Every observer uses viewLifecycleOwner, so each one is dropped when the view is
        // destroyed, and a recreated view registers a fresh set.
        CustomHomeBg.bgSettingsLiveData.observe(viewLifecycleOwner, ObserverAdapter(9, CalendarCallback(this, 2)))

        AppState.dayOfWeekChanged.observe(viewLifecycleOwner, ObserverAdapter(9, CalendarCallback(this, 5)))

        DiaryState.diaryLiveData.observe(getViewLifecycleOwner(), ObserverAdapter(9, CalendarCallback(this, 6)))

        viewModel.resultLiveData.observe(viewLifecycleOwner, ObserverAdapter(9, CalendarCallback(this, 7)))

        binding?.let {
            binding ->

            val owner = viewLifecycleOwner

            // These four observers feed their updates straight to the calendar view rather than to
            // the fragment.
            CalendarThumbs.thumbQueue.observe(owner, ObserverAdapter(10, CalendarViewCallback(binding.calendarView, 0)))

            CalendarThumbs.thumbRenderQueue.observe(owner, ObserverAdapter(10, CalendarViewCallback(binding.calendarView, 1)))

            MoodLoaderManager.loadStateLiveData.observe(owner, ObserverAdapter(10, CalendarViewCallback(binding.calendarView, 2)))

            MoodLoaderManager.selectedMoodLiveData.observe(
                owner, ObserverAdapter(10, CalendarViewCallback(binding.calendarView, 3)))

        }

        MoodLoaderManager.moodsLiveData.observe(viewLifecycleOwner, ObserverAdapter(9, CalendarCallback(this, 0)))

        // One timestamp is shared so the thumbnail refresh and the monthly mood refresh cover the
        // same moment.
        val refreshTime = System.currentTimeMillis()
        CalendarThumbs.refreshThumbs(refreshTime)

        MoodLoaderManager.refreshMonthMoodMap(refreshTime)
        CustomHomeBg.bgChanged.observe(viewLifecycleOwner, ObserverAdapter(9, CalendarCallback(this, 4)))

        GuideState.tipsLiveData.observe(viewLifecycleOwner, ObserverAdapter(9, CalendarCallback(this, 3)))
    }

    override fun onResume() {
        super.onResume()

        // Restyles the calendar and redraws the header for the current selection only when
        // updateLocale reports true.
        if (HolidayCalendarUtils.updateLocale(requireContext())) {
            binding?.let {
                val style = getThemeStyle(
                    null)
                it.calendarView.j(style, true)
                updateHeader(it, it.calendarView.selectedCalendar)
            }
        }
    }

    /**
     * Maps AppState.firstDayOfWeek to a calendar call: 2 calls g, 7 calls h, and 1 or any other
     * value calls i.
     */
    fun updateCalendarMode() {
        val mode = AppState.firstDayOfWeek
        if (mode == 2) {
            binding?.calendarView?.g()
        } else if (mode == 1) {
            binding?.calendarView?.i()
        } else if (mode == 7) {
            binding?.calendarView?.h()
        } else binding?.calendarView?.i()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Acts only when the fragment becomes visible while lastLoadedTime still holds -1. Once n
        // has run, it holds a real day's millis and this branch is skipped.
        if (isVisibleToUser && DiaryState.lastLoadedTime == -1L) {
            binding?.calendarView?.e()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        binding?.let {
            val b = it.calendarView.selectedCalendar

            // The month is saved as the calendar reports it, and onViewCreated passes it back
            // unchanged.
            outState.putIntArray("calendar_selected_date", intArrayOf(b.year, b.month, b.day))
            // The saved flag is the negation of calendarLayout.d(). On restore, a true value posts
            // the collapse handler.
            outState.putBoolean("calendar_collapsed", !it.calendarLayout.d())
        }
    }

    /**
     * This body does nothing. Clicks reach the fragment through the debounced listeners set in
     * onViewCreated.
     */
    override fun onClick(view: View) {

    }

    // Binds the calendar layout by hand, reporting the first required view that is missing
    override fun createBinding(): CalendarBinding {
        val view = layoutInflater.inflate(2131558474, null, false)
        // missingId is reassigned just before each lookup, so when a lookup returns null, the
        // throw at the end reports that exact ID.
        var missingId = 2131362005
        val backButton = D1_2.n<FrameLayout>(2131362005, view)
        if (backButton != null) {
            missingId = 2131362117
            val calendarLayout = D1_2.n<CalendarLayout>(2131362117, view)
            if (calendarLayout != null) {
                // The root is cast without a check. A root that is not a ConstraintLayout throws
                // ClassCastException instead of the missing-view error.
                val rootView = view as ConstraintLayout
                missingId = 2131362119
                val calendarView = D1_2.n<CalendarView>(2131362119, view)
                if (calendarView != null) {
                    missingId = 2131362246
                    val headerBar = D1_2.n<LinearLayout>(2131362246, view)
                    if (headerBar != null) {
                        missingId = 2131362361
                        val recyclerView = D1_2.n<RecyclerView>(2131362361, view)
                        if (recyclerView != null) {
                            missingId = 2131362570
                            val topContainer = D1_2.n<FrameLayout>(2131362570, view)
                            if (topContainer != null) {
                                missingId = 2131362638
                                val holidayText = D1_2.n<TextView>(2131362638, view)
                                if (holidayText != null) {
                                    missingId = 2131362645
                                    val leftIcon = D1_2.n<ImageView>(2131362645, view)
                                    if (leftIcon != null) {
                                        missingId = 2131362646
                                        val rightIcon = D1_2.n<ImageView>(2131362646, view)
                                        if (rightIcon != null) {
                                            missingId = 2131362647
                                            val accentIcon = D1_2.n<ImageView>(2131362647, view)
                                            if (accentIcon != null) {
                                                missingId = 2131363357
                                                // This RelativeLayout must exist for binding to
                                                // succeed, but it is not passed into
                                                // CalendarBinding.
                                                if (D1_2.n<RelativeLayout>(2131363357, view) != null) {
                                                    missingId = 2131363830
                                                    val todayText = D1_2.n<TextView>(2131363830, view)
                                                    if (todayText != null) {
                                                        missingId = 2131363955
                                                        val dateText = D1_2.n<TextView>(2131363955, view)
                                                        if (dateText != null) {
                                                            missingId = 2131363960
                                                            val yearText = D1_2.n<TextView>(2131363960, view)
                                                            if (yearText != null) {
                                                                // rootView is passed twice, once as the binding root
                                                                // and once as a named view, so both refer to the
                                                                // same ConstraintLayout.
                                                                return CalendarBinding(rootView, backButton, calendarLayout, rootView, calendarView,
                                                                    headerBar, recyclerView, topContainer, holidayText, leftIcon, rightIcon,
                                                                    accentIcon, todayText, dateText, yearText)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName throws Resources.NotFoundException if the ID does not exist in the
        // resources.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The style's c color tints every header text and the left, right and today icons, while the
     * accent icon takes accentColor. The calendar is then restyled, and the adapter redraws its
     * rows in the new theme.
     */
    override fun applyTheme(appTheme: ThemeColors) {
        val style = getThemeStyle(appTheme)
        applyBackground(appTheme)
        binding?.dateText?.setTextColor(style.c)
        binding?.yearText?.setTextColor(style.c)
        binding?.holidayText?.setTextColor(style.c)
        binding?.leftIcon?.setTint(style.c)
        binding?.rightIcon?.setTint(style.c)
        binding?.todayText?.setTextColor(style.c)
        binding?.accentIcon?.setTint(appTheme.accentColor)
        binding?.calendarView?.j(style, true)
        binding?.backButton?.setBackgroundResource(appTheme.backgroundRes)
        binding?.topContainer?.setBackgroundResource(appTheme.backgroundRes)
        adapter?.notifyDataSetChanged()
    }

    fun applyBackground(theme: ThemeColors?) {
        // Fallback order: the passed theme, then the transition manager's current theme if it is a
        // ThemeColors, then ThemeManager's theme.
        val currentTheme: ThemeColors = theme
            ?: ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()
        val customColor = CustomHomeBg.instance.hasCustomHomeBg()
        if (customColor) {
            // With a custom home background, an opaque theme fill keeps its color. A fill equal to
            // the transparent resource falls back to list color 8.
            var bgColor = currentTheme.fillColor
            if (bgColor == ColorResolver.getColor(R.color.transparent)) {
                bgColor = currentTheme.getListColor(8)
            }

            // Keeps the RGB bits and replaces alpha. For example, 0xFF336699 with customBgAlpha
            // 0.5 gives (0.5 × 255).toInt() = 127 = 0x7F, so the result is 0x7F336699.
            val adjustedColor =
                 (bgColor and 0xffffff) or (((CustomHomeBg.customBgAlpha * 255).toInt() shl 24))
            binding?.rootView?.setBackgroundColor(adjustedColor)
            // The list is made transparent so the semi-transparent root color shows through behind
            // it.
            binding?.recyclerView?.setBackgroundColor(ColorResolver.getColor(R.color.transparent))

        } else {
            // Without a custom background, the root and the list share the theme fill, alpha
            // included.
            val bgColor = currentTheme.fillColor

            binding?.rootView?.setBackgroundColor(bgColor)
            binding?.recyclerView?.setBackgroundColor(bgColor)

        }
    }

    /**
     * Resolves the theme in the same order as applyBackground, takes its style, sets its u field
     * from the stored item show type, and returns that same style object.
     */
    private fun getThemeStyle(theme: ThemeColors?): CalendarStyle {
        val t: ThemeColors = theme ?: ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()
        val s = t.getStyle()
        // Create the shared preferences store on first use
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.prefs = PreferenceFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            PrefsStore.instance = store
        }
        val y = PrefsStore.getInt(-1, "CALENDAR_ITEM_SHOW_TYPE")

        // -1 selects the app's default item show type. Any other code maps through
        // getItemShowTypeByCode, with NORMAL when no type matches.
        s.u = if (y == -1) {
            AppContextProvider.defaultItemShowType()
        } else {
            ItemShowType.getItemShowTypeByCode(y) ?: ItemShowType.NORMAL
        }

        return s
    }

    private fun updateHeader(binding: CalendarBinding, calendar: Calendar) {
        // Looks up holiday IDs for the date in the current region. When holidayData is null, the
        // chain yields null and the header text becomes empty.
        val holidayKeys =  HolidayCalendarUtils.holidayData?.getHolidayIds(calendar.year,  calendar.month, calendar.day, HolidayCalendarUtils.regionCode)
        // Each ID is mapped and localized, and empty names are dropped. For example, two names "A"
        // and "B" become "A · B".
        val holidays = holidayKeys?.map { HolidayCalendarUtils.getLocalizedText(HolidayCalendarUtils.mapHolidayKey(it)) } ?.filter { it.isNotEmpty() }?.joinToString(" \u00b7 ")

        val text = holidays ?: ""
        binding.holidayText.setText(text)
        // An empty result hides the holiday line completely instead of leaving a blank row.
        binding.holidayText.setVisibility(if (text.isEmpty()) View.GONE else View.VISIBLE)
        val lang = AppContextProvider.context.resources.configuration.locale.language
        // Chinese-language locales get month and day numbers joined with fixed characters. Other
        // locales pass the day, the month name and a space to a_2.i.
        binding.dateText.text = if (lang.startsWith("zh")) {

            "${calendar.month}\u6708${calendar.day}\u65e5"

        } else {

            a_2.i(calendar.day, DateTimeHelper.getMonthName(calendar.month), " ")

        }

        // The year goes on its own line as plain digits, separate from the day and month text.
        binding.yearText.text = "${calendar.year}"
    }
}
