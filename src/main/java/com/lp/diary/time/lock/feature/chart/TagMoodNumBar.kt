/*
 * Shows horizontal bars that count how often each mood and weather id appears in diaries over the
 * chart's selected time range, with two tabs that switch between the two lists. initBinding wires
 * the theme observer, the tab clicks, the horizontal list and its adapter, and shows the weather
 * list first. setDiaryData then walks the day map one day at a time, tallies the ids, sorts both
 * lists by descending count and submits the list that isMoodMode selects. Both lists are cached in
 * fields and reused between calls. The tab clicks, setDiaryData, showItemPopup and detaching each
 * call pendingJob?.k() before doing anything else.
 */
package com.lp.diary.time.lock.feature.chart

import app.callbacks2.Closeables
import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.impl.I_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.x_2
import ui.base.BindingConstraintLayout
import app.mood2.MoodItemBinder
import com.airbnb.lottie.k_2
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.spinner.TimeRangeSpinner
import com.lp.diary.time.lock.feature.tag.TagType
import app.theme.ThemeColors
import com.lp.diary.time.lock.theme.ThemeKeys
import app.common2.ValueProvider
import app.theme.ThemeManager
import databinding.ChartHistoryTagNumBarItemBinding
import app.common.util.createGradientColors
import layout.PreferenceFactory
import mood.loader.MoodLoaderManager
import app.ui.holder.StickerAdapter
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setDebouncedClickListener
import weather.WeatherCatalog
import java.util.ArrayList
import java.util.LinkedHashMap

class TagMoodNumBar(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<ChartHistoryTagNumBarItemBinding>(context, attrs, null) {

    /**
     * Public gradient palette, set in initBinding from the theme that is current at that moment:
     * five steps from baseColor to strokeColor, or four steps from weekTextColor to
     * selectedTextColor in the ink night theme.
     */
    var colors: List<Int>? = null
    /**
     * Keyed by day timestamps in milliseconds, because setDiaryData looks days up by stepping
     * whole days of 86400000 ms.
     */
    private var diaryDayMap: LinkedHashMap<Long, List<Diary>>? = null

    /**
     * Written by the theme observer callback and read through getSafeAppTheme; it stays null until
     * the observer delivers a theme.
     */
    @Volatile
    private var appTheme: ThemeColors? = null

    /**
     * Chooses which cached list setDiaryData submits. The tabWeatherTitle click sets it to true
     * and the tabMood click sets it to false.
     */
    private var isMoodMode: Boolean = false
    private var pendingJob: x_2? = null

    /** Closes the bar popup that is showing, if any. */
    fun dismissPopup() {
        pendingJob?.k()
    }

    private var adapter: StickerAdapter? = null
    /**
     * Lazily filled by getWeatherList, then replaced in setDiaryData by a copy sorted by count.
     */
    private var weatherList: ArrayList<IdWithCount>? = null
    /**
     * Lazily filled by getMoodList and reset to null at the start of each count, so new data picks
     * up the current mood cache.
     */
    private var moodList: ArrayList<IdWithCount>? = null

    val maxBarCount: Int = I_2.g(23, I_2.g(10, I_2.g(9, 14.dpToPx())))

    init {
        Handler(Looper.getMainLooper())
    }

    override fun initBinding() {
        super.initBinding()
        // The theme is observed only when the context resolves to an activity, and that activity
        // must be an AppCompatActivity for the cast to succeed.
        val activity: Activity? = Closeables.findActivity(context)
        if (activity != null) {
            val manager = ThemeTransitionManager.instance
            manager.themeLiveData.observe(activity as AppCompatActivity) { theme -> appTheme = theme }
        }
        colors = (createGradientColors(ThemeManager.getCurrentTheme().baseColor, ThemeManager.getCurrentTheme().strokeColor, 5)).toList()
        if (ThemeManager.getCurrentTheme().themeKey == ThemeKeys.INK_NIGHT_THEME.id) {
            colors = createGradientColors(ThemeManager.getCurrentTheme().weekTextColor, ThemeManager.getCurrentTheme().selectedTextColor, 4)
        }
        val b = mViewBinding as ChartHistoryTagNumBarItemBinding?
        if (b != null) {
            // Clicking tabMood sets isMoodMode to false, gives tabMood the button colour and
            // tabWeatherTitle the base colour, and shows the weather list. This keeps it
            // consistent with how setDiaryData chooses between the lists.
            b.tabMood.setDebouncedClickListener(500L) {
                pendingJob?.k()
                isMoodMode = false
                val selectedTab = mViewBinding as? ChartHistoryTagNumBarItemBinding
                applyPillBackground(selectedTab?.tabWeatherTitle, ThemeManager.getCurrentTheme().baseColor)
                selectedTab?.tabWeatherTitle?.setTextColor(ThemeManager.getCurrentTheme().textColorLight)
                applyPillBackground(selectedTab?.tabMood, ThemeManager.getCurrentTheme().buttonColor)
                selectedTab?.tabMood?.setTextColor(ThemeManager.getCurrentTheme().switchColor)
                adapter?.submitList(getWeatherList())
            }
        }
        val unselectedTab = mViewBinding as? ChartHistoryTagNumBarItemBinding
        if (unselectedTab != null) {
            // Clicking tabWeatherTitle does the mirror image: isMoodMode becomes true, the pill
            // colours swap and the mood list is shown. It then posts a follow-up to the list 100
            // ms later.
            unselectedTab.tabWeatherTitle.setDebouncedClickListener(500L) {
                pendingJob?.k()
                isMoodMode = true
                val g = mViewBinding as? ChartHistoryTagNumBarItemBinding
                applyPillBackground(g?.tabMood, ThemeManager.getCurrentTheme().baseColor)
                g?.tabMood?.setTextColor(ThemeManager.getCurrentTheme().textColorLight)
                applyPillBackground(g?.tabWeatherTitle, ThemeManager.getCurrentTheme().buttonColor)
                g?.tabWeatherTitle?.setTextColor(ThemeManager.getCurrentTheme().switchColor)
                adapter?.submitList(getMoodList())
                (mViewBinding!! as ChartHistoryTagNumBarItemBinding).list.postDelayed(k_2(14, this), 100L)
            }
        }
        val binder = mViewBinding!!
        val switchTab = (binder as ChartHistoryTagNumBarItemBinding).list
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the bars are laid out side by side.
        switchTab.layoutManager = LinearLayoutManager(context).apply { orientation = 0 }
        switchTab.addOnScrollListener(DismissOnScrollListener(this))
        switchTab.addOnItemTouchListener(DismissOnTouchListener(this))
        val adapter = StickerAdapter()
        adapter.addBinder(MoodItemBinder(this, 2, switchTab))
        switchTab.adapter = adapter
        this.adapter = adapter
        // The first list shown is the weather list, which matches isMoodMode starting out false.
        adapter.submitList(getWeatherList())
    }

    /** The day map last shown; null until the first setDiaryData. */
    val moodMap: LinkedHashMap<Long, List<Diary>>? get() = diaryDayMap

    /** Shows [map] again for the view model's current range. */
    fun render(map: LinkedHashMap<Long, List<Diary>>, viewModel: ChartViewModel) = setDiaryData(map, viewModel)

    fun setDiaryData(diaryDayMap: LinkedHashMap<Long, List<Diary>>, viewModel: ChartViewModel) {
        pendingJob?.k()
        this.diaryDayMap = diaryDayMap
        val selectedTab = mViewBinding as? ChartHistoryTagNumBarItemBinding
        // The spinner's handler is assigned again on every call, and then the spinner shows the
        // view model's current weatherTimeRange.
        selectedTab?.weatherTimeRange?.let { spinner: TimeRangeSpinner ->
            val range = viewModel.weatherTimeRange
            spinner.onSelected = ActionDispatcher(viewModel, 0, this)
            spinner.setSelection(range)
        }
        val timeRange = ChartViewModel.getTimeRange(viewModel.weatherTimeRange, false)
        // The walk starts at the range start. If that start is 0, it begins at the first day in
        // the map instead, or at 0 when the map is empty. If the start is later than
        // timeRange.second, the loop does not run at all.
        val currentTime = if (timeRange.first != 0L) timeRange.first else diaryDayMap.keys.firstOrNull() ?: 0L
        val weatherCounts = mutableMapOf<String, Int>()
        val moodCounts = mutableMapOf<String, Int>()
        // Walk the range one day (in milliseconds) at a time
        for (t in currentTime..timeRange.second step 86400000L) {
            val diaries = diaryDayMap[t]
            if (diaries != null) {
                for (diary in diaries) {
                    // Each parsed id adds one to its count, so an id that appears twice in one
                    // diary counts twice. For example, mood ids [x, y] in one diary and [x] in
                    // another give x=2 and y=1.
                    for (id in ValueProvider.parseTagIds(diary.normalMoodIds, true, TagType.MOOD)) {
                        if (moodCounts.containsKey(id)) {
                            moodCounts.put(id, moodCounts[id]!! + 1)
                            continue
                        }
                        moodCounts.put(id, 1)
                    }
                    for (id in ValueProvider.parseTagIds(diary.weatherIds, false, null)) {
                        if (weatherCounts.containsKey(id)) {
                            weatherCounts.put(id, weatherCounts[id]!! + 1)
                            continue
                        }
                        weatherCounts.put(id, 1)
                    }
                }
            }
        }
        moodList = null
        // getMoodList rebuilds the list here from MoodLoaderManager's cache. Moods with no tally
        // get 0.
        val moods = getMoodList()
        for (item in moods) {
            item.count = moodCounts[item.id] ?: 0
        }
        // Sorts in place by descending count. This works because getMoodList builds an ArrayList.
        // The sort is stable, so ties keep the order of the cache.
        if (moods.size > 1) {
            (moods as MutableList<IdWithCount>).sortWith { a, b -> b.count - a.count }
        }
        // The weatherList is not reset, so the existing items are given fresh counts in place.
        // They are then replaced by a stably sorted copy. For example, counts sun=3, rain=0,
        // snow=3 give the order sun, snow, rain.
        for (item in getWeatherList()) {
            item.count = weatherCounts[item.id] ?: 0
        }
        weatherList = ArrayList(getWeatherList().sortedWith { a, b -> b.count - a.count })
        // The list is submitted again for the active tab, so the tab the user sees shows the new
        // counts.
        if (isMoodMode) {
            adapter?.submitList(getMoodList())
        } else {
            adapter?.submitList(getWeatherList())
        }
    }

    override fun getViewBinding(): ChartHistoryTagNumBarItemBinding {
        // The inflated layout is added to this view before its children are checked, so the
        // binding's root is a child of the bar.
        val view = LayoutInflater.from(context).inflate(R.layout.chart_history_tag_num_bar_item, this, false)
        addView(view)
        // missingId is updated before each lookup, so a null result makes the exception name the
        // first required id that was not found.
        var missingId = R.id.card
        val card = D1_2.n(R.id.card, view) as MaterialCardView?
        if (card != null) {
            missingId = R.id.list
            val list = D1_2.n(R.id.list, view) as RecyclerView?
            if (list != null) {
                missingId = R.id.tabMoodTitle
                val tabMoodTitle = D1_2.n(R.id.tabMoodTitle, view) as TextView?
                if (tabMoodTitle != null) {
                    missingId = R.id.weatherTimeRange
                    val weatherTimeRange = D1_2.n(R.id.weatherTimeRange, view) as TimeRangeSpinner?
                    if (weatherTimeRange != null) {
                        missingId = R.id.tabMood
                        val tabMood = D1_2.n(R.id.tabMood, view) as TextView?
                        if (tabMood != null) {
                            missingId = R.id.tabWeatherTitle
                            val tabWeatherTitle = D1_2.n(R.id.tabWeatherTitle, view) as TextView?
                            if (tabWeatherTitle != null) {
                                // This is reached only when all six children were found.
                                return ChartHistoryTagNumBarItemBinding(view as ConstraintLayout, card, list, tabMoodTitle, weatherTimeRange, tabMood, tabWeatherTitle)
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
    }

    /**
     * An existing GradientDrawable is only recoloured, which keeps its shape. Otherwise a new
     * drawable gets a 13 dp corner radius; at density 2 that is 26 px.
     */
    fun applyPillBackground(view: TextView?, color: Int) {
        if (view == null) {
            return
        }
        val background = view.background
        if (background is GradientDrawable) {
            background.setColor(color)
        } else {
            val drawable = PreferenceFactory.createGradientDrawable(color)
            drawable.cornerRadius = resources.displayMetrics.density * 13
            view.background = drawable
        }
    }

    /**
     * The list is built from the mood cache with each mood's uuid as its id, and kept until
     * setDiaryData clears it.
     */
    private fun getMoodList(): List<IdWithCount> = moodList ?: MoodLoaderManager.getMoodsFromCache().mapTo(ArrayList<IdWithCount>()) { mood -> IdWithCount(mood.uuid, 1) }.also { moodList = it }

    // Falls back to the current global theme until the observer has delivered one
    private fun getSafeAppTheme(): ThemeColors = appTheme ?: ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors

    /**
     * The list is built from the weather catalog items by id, and kept across calls because
     * setDiaryData updates it in place.
     */
    private fun getWeatherList(): List<IdWithCount> = weatherList ?: WeatherCatalog.createWeatherItems(null).mapTo(ArrayList<IdWithCount>()) { weatherData -> IdWithCount(weatherData.id, 0) }.also { weatherList = it }

    override fun onDetachedFromWindow() {
        // Called before super, so a popup anchored to one of this view's bars is not left showing
        // once the view leaves the window.
        pendingJob?.k()
        super.onDetachedFromWindow()
    }

    /**
     * Shows [text] in a small popup above [anchor] (a bar of the chart). Only one popup shows at a
     * time: the previous one is closed first, and scrolling, touching the list, switching tabs or
     * detaching closes it (dismissPopup).
     */
    fun showItemPopup(anchor: View, text: String) {
        pendingJob?.k()
        val theme = getSafeAppTheme()
        val label = TextView(context).apply {
            this.text = text
            setTextColor(theme.getTextColor())
            textSize = 12f
            val padding = 8.dpToPx()
            setPadding(padding, padding / 2, padding, padding / 2)
            background = PreferenceFactory.createGradientDrawable(theme.getCardColor()).apply {
                cornerRadius = resources.displayMetrics.density * 8
            }
        }
        // The label is measured before the popup exists, so its measured width and height are
        // known for the offsets below.
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popup = android.widget.PopupWindow(label, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.isOutsideTouchable = true
        // Centred over the anchor, just above it.
        popup.showAsDropDown(anchor, (anchor.width - label.measuredWidth) / 2, -(anchor.height + label.measuredHeight))
        // The popup is stored so that the next pendingJob?.k() call, from any of the places that
        // make it, reaches this popup.
        pendingJob = x_2(popup, null, true)
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0

        /** The theme the bars are drawn in (the observed theme, else the current one). */
        @JvmStatic
        fun getTheme(bar: TagMoodNumBar): ThemeColors = bar.getSafeAppTheme()

        /** The padding of a bar's icon for the item type (weather 0, mood 1). */
        @JvmStatic
        fun getIconPadding(bar: TagMoodNumBar, itemType: Int): Int = resolveCount(bar, itemType)

        /** The icon of a bar's item: the weather icon, or the bold mood icon. */
        @JvmStatic
        fun getIconPath(bar: TagMoodNumBar, item: IdWithCount): String = getItemLabel(bar, item)

        @JvmStatic
        fun resolveCount(bar: TagMoodNumBar, index: Int): Int {
            return if (index == 0) 0.dpToPx() else 0.dpToPx()
        }

        /**
         * The bar argument is not used. A type of 0 selects the weather icon path for the id, and
         * any other type selects the bold mood icon path.
         */
        @JvmStatic
        fun getItemLabel(bar: TagMoodNumBar, item: IdWithCount): String {
            val type = item.type
            val itemId = item.id
            return if (type == 0) {
                WeatherCatalog.getIconPath(itemId)
            } else {
                MoodLoaderManager.getBoldIconPath(itemId)
            }
        }
    }
}
