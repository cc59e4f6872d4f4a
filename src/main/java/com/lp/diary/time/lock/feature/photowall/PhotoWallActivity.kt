/*
 * Shows photos for a month range in a staggered grid and lets the user pick the range, change the
 * column count and follow the app's light or dark theme. onCreate sets up edge-to-edge bars,
 * restores startTime and endTime from saved state, and wires insets, clicks and the grid. It then
 * paints every colour through applyTheme. onResume repaints and, while the adapter holds no items,
 * calls reloadPhotos, which filters media for the current range on a new thread. startTime and
 * endTime are the shared state: the reload reads them and onSaveInstanceState stores only those
 * that are set. showDatePicker builds a year/month NumberPicker dialog in dark mode and a
 * CardDatePickerDialog otherwise.
 */
package com.lp.diary.time.lock.feature.photowall

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.lp.diary.time.lock.R
import app.dialog2.SingletonFactory
import app.callbacks.DispatchingHandler
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import layout.PreferenceFactory
import app.notebook.ui.ExportTask3
import app.notebook.ui.NotebookDialog
import app.notebook.ui.NotebookDialogClickListener
import app.notebook.ui.NotebookPalette
import app.notebook.ui.PaperRenderer
import prefs.PrefsManager as PrefsLoader
import app.media.preview.DialogShowListener
import app.common2.PrefsStore
import app.dispatch.DispatchTask as PhotoFilterTask
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.diary.dispatch.ColumnCountAction
import app.diary.dispatch.LambdaDispatcher
import wall.PageClickAction
import app.diary.dispatch.PhotoWallAdapter
import app.diary.dispatch.WallInsetsListener

/**
 * 照片墙 Activity
 * 功能：按时间区间加载照片，并以瀑布流展示
 */
class PhotoWallActivity : AppCompatActivity() {

    companion object {
        /** Names other screens use for the month bounds, the date chips and the range labels. */
        @JvmStatic
        fun getMonthStartMillis(time: Long): Long = startOfMonth(time)

        @JvmStatic
        fun getMonthEndMillis(time: Long): Long = endOfMonth(time)

        @JvmStatic
        fun styleDateButton(activity: PhotoWallActivity, view: TextView, backgroundColor: Int, textColor: Int) =
            applyChipStyle(activity, view, backgroundColor, textColor)

        @JvmStatic
        fun updateDateLabels(activity: PhotoWallActivity, start: Ref.LongRef, end: Ref.LongRef, startView: TextView, endView: TextView) =
            showRange(activity, start, end, startView, endView)

        /**
         * 根据当前主题状态加载对应的界面配色方案
         * 优先使用主题切换管理器中的当前主题，否则使用主题管理器的当前主题；出错时视为非深色；
         * 将深色模式状态包装为界面主题配色对象
         */
        @JvmStatic
        fun loadThemeStyle(): NotebookPalette {
            val dark = try {
                val current = ThemeTransitionManager.instance.getCurrentTheme()
                val themeColors = if (current is ThemeColors) current else null
                (themeColors ?: ThemeManager.getCurrentTheme()).isDarkMode()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            return NotebookPalette(dark)
        }

        /** 所在月份最后一刻（23:59:59.999）的时间戳 */
        @JvmStatic
        fun endOfMonth(time: Long): Long {
            // Calendar.getInstance uses the default time zone, as startOfMonth does.
            // getActualMaximum gives the length of the month the time falls in, so a time in a
            // 28-day month ends on day 28 and one in a 31-day month on day 31.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            calendar.set(Calendar.MILLISECOND, 999)
            return calendar.timeInMillis
        }

        /** 所在月份第一天零点的时间戳 */
        @JvmStatic
        fun startOfMonth(time: Long): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            // Example: a time on day 14 at 15:30 becomes day 1 at 00:00:00.000 of the same month.
            // Paired with endOfMonth, this bounds the whole month inclusively.
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

        /**
         * 设置文本颜色，并使用圆角背景加水波纹作为背景
         */
        @JvmStatic
        fun applyChipStyle(activity: PhotoWallActivity, view: TextView, backgroundColor: Int, textColor: Int) {
            view.setTextColor(textColor)
            // The ripple colour is textColor at alpha 24 of 255. The content layer is a 17 dp
            // rounded fill in backgroundColor. The mask is the same shape filled with -1, which is
            // fully opaque, so the ripple stays inside the rounded corners.
            view.background = RippleDrawable(
                ColorStateList.valueOf(ColorUtils.setAlphaComponent(textColor, 24)),
                activity.createRoundedBackground(17.0f, backgroundColor),
                activity.createRoundedBackground(17.0f, -1)
            )
        }

        /**
         * 按 yyyy-MM 格式显示区间的开始与结束月份
         */
        @JvmStatic
        fun showRange(
            activity: PhotoWallActivity,
            start: Ref.LongRef,
            end: Ref.LongRef,
            startView: TextView,
            endView: TextView
        ) {
            // Only year and month are shown; the day and time held in start.element and
            // end.element are dropped by the yyyy-MM pattern.
            val format = activity.monthFormat
            startView.text = format.format(Date(start.element))
            endView.text = format.format(Date(end.element))
        }

        /**
         * 同步年与月选择器：选中最小年份时月份不能早于最小月份
         */
        @JvmStatic
        fun syncMonthPicker(
            minCalendar: Calendar?,
            yearPicker: NumberPicker,
            monthPicker: NumberPicker,
            initialCalendar: Calendar
        ) {
            val selectedYear = yearPicker.value
            // Calendar.MONTH counts from 0, hence the +1 to match the picker's 1 to 12 range.
            // Example: a minimum in month index 4, with that same year selected, gives minMonth 5;
            // any other year allows 1.
            val minMonth = if (minCalendar != null && selectedYear == minCalendar.get(Calendar.YEAR)) {
                minCalendar.get(Calendar.MONTH) + 1
            } else 1

            // 月选择器尚未初始化时取初始月份，否则保持当前选中的月份，超出范围则修正
            val currentMonth = if (monthPicker.maxValue != 0) {
                monthPicker.value
            } else {
                initialCalendar.get(Calendar.MONTH) + 1
            }

            monthPicker.apply {
                this.minValue = minMonth
                this.maxValue = 12
                // coerceIn keeps the month legal when the year changes. With minMonth 5, a
                // selected 3 becomes 5 while 7 stays 7.
                this.value = currentMonth.coerceIn(minMonth, 12)
            }
        }

        /**
         * 递归遍历视图树，为所有文本/图标控件应用指定颜色
         * @param v 父视图
         * @param color 要应用的颜色
         * @param isImageView 是否同时为图标控件染色（使用颜色滤镜）
         */
        @JvmStatic
        fun tintViewTree(v: View, color: Int, isImageView: Boolean) {
            // The checks are separate ifs. Every TextView at any depth gets the colour, while an
            // ImageView is tinted through setColorFilter only when isImageView is true.
            if (v is TextView) {
                // 文本颜色赋值
                v.setTextColor(color)
            }
            if (isImageView && v is ImageView) {
                // 图标颜色滤镜
                v.setColorFilter(color)
            }
            if (v is ViewGroup) {
                // 遍历子视图递归处理
                for (i in 0 until v.childCount) {
                    tintViewTree(v.getChildAt(i), color, isImageView)
                }
            }
        }
    }

    /**
     * Null means no bound has been chosen. The values go to the filter task as they are and are
     * saved only when non-null.
     */
    var startTime: Long? = null // 区间开始时间
    var endTime: Long? = null   // 区间结束时间
    lateinit var adapter: PhotoWallAdapter
    /**
     * savedEndTime reads and writes this same field.
     */
    var pickedTime: Long? = null
    /** The end time of the last photo load; the date range picker starts a year before it. */
    var savedEndTime: Long?
        get() = pickedTime
        set(value) { pickedTime = value }
    /**
     * Month-label format, built with the device's default locale when the activity object is
     * created.
     */
    val monthFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())

    /**
     * 初始化上下文，固定字体大小为系统标准（1.0f）
     * 避免因系统字体缩放导致应用内界面错乱
     */
    override fun attachBaseContext(newBase: Context) {
        // The incoming configuration is copied with fontScale forced to 1.0, so sp sizes render at
        // the default text size. The copy leaves newBase's own configuration as it was.
        val config = Configuration(newBase.resources.configuration).apply {
            fontScale = 1.0f
        }
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    /**
     * 核心：应用主题色到所有UI组件
     * 包含根布局背景、状态栏/导航栏、卡片、文本、按钮等所有元素，支持深色/浅色模式适配
     */
    fun applyTheme() {
        val style = loadThemeStyle()

        // Light mode uses fixed colours and dark mode uses the palette. The same background goes
        // to the window, root, header and both system bars so they read as one surface.
        val bgColor = if (style.dark) style.backgroundColor else Color.parseColor("#F6F5F0")
        window.decorView.setBackgroundColor(bgColor)
        findViewById<View>(R.id.root_layout).setBackgroundColor(bgColor)

        // 顶部栏背景色
        findViewById<View>(R.id.header).setBackgroundColor(bgColor)

        // 次要文本颜色（用于图标、二级文字等）
        val secondaryTextColor = if (style.dark) style.secondaryTextColor else Color.parseColor("#878787")

        // 递归应用次要文本颜色到顶部栏内所有文本/图标
        tintViewTree(findViewById(R.id.header), secondaryTextColor, isImageView = true)

        // 状态栏/导航栏颜色同步页面背景色
        window.statusBarColor = bgColor
        window.navigationBarColor = bgColor

        // When true, the bars draw dark icons for the light background; dark mode gets light
        // icons.
        val isLightStatus = !style.dark // 根据主题明暗调整状态栏图标颜色
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.isAppearanceLightStatusBars = isLightStatus
        controller.isAppearanceLightNavigationBars = isLightStatus

        // 日期选择卡片背景色
        findViewById<CardView>(R.id.date_card).setCardBackgroundColor(
            if (style.dark) -13685979 else Color.WHITE
        )

        // 卡片内文本颜色
        findViewById<TextView>(R.id.tv_date).setTextColor(
            if (style.dark) style.secondaryTextColor else -5197648
        )

        // 更多按钮
        val moreButton = findViewById<ImageView>(R.id.btn_more)
        moreButton.setColorFilter(
            if (style.dark) style.secondaryTextColor else -5197648
        )

        // 分割线样式：深色模式为虚线描边，浅色模式使用虚线资源
        val divider = findViewById<View>(R.id.divider)
        if (style.dark) {
            divider.background = createRoundedBackground(0f, style.dividerColor).apply {
                // Sizes are in dp times density. At density 3, the stroke is 6 px and the dashes
                // are 18 px with 12 px gaps; only the stroke width is truncated by toInt.
                val strokeWidth = 2 * resources.displayMetrics.density
                val dashWidth = 6 * resources.displayMetrics.density
                val dashGap = 4 * resources.displayMetrics.density
                setStroke(strokeWidth.toInt(), style.borderColor, dashWidth, dashGap)
            }
        } else {
            divider.background = getDrawable(R.drawable.divider_dashed)
        }

        // 圆圈背景色
        findViewById<View>(R.id.rotating_circle).setBackgroundColor(
            if (style.dark) style.borderColor else -2039584
        )
    }

    /**
     * 重新加载照片数据
     * 开启后台线程按当前时间区间筛选媒体
     */
    fun reloadPhotos() {
        // The range is read once here, so later changes to the fields do not reach a task already
        // started. Each call starts its own Thread.
        val start = startTime
        val end = endTime
        val handler = DispatchingHandler(11, this)
        Thread(PhotoFilterTask(this, start, end, handler, 7)).start()
    }

    /**
     * 创建圆角背景Drawable
     * @param radiusDp 圆角大小(dp)
     * @param solidColor 填充颜色
     */
    fun createRoundedBackground(radiusDp: Float, solidColor: Int): GradientDrawable {
        return PreferenceFactory.createBackground(solidColor).apply {
            // dp is converted to px: 17 dp at density 2.5 gives 42.5 px. A radius of 0 gives
            // square corners, as the dark divider uses.
            cornerRadius = radiusDp * resources.displayMetrics.density
        }
    }

    /**
     * 封装日期选择器弹框
     * 支持年/月选择，深色模式使用自定义对话框，浅色模式使用三方日期库
     * @param initialTime 初始选中时间
     * @param minTime 最小可选时间
     * @param callback 日期选择回调
     */
    fun showDatePicker(
        initialTime: Long,
        minTime: Long?,
        callback: Function1<Long, Unit>
    ) {
        // The theme is read on each call, so the dialog kind follows the current theme rather than
        // the one in effect at onCreate.
        val style = loadThemeStyle()

        if (style.dark) {
            // 深色模式：使用自定义NotebookDialog+NumberPicker实现年/月选择
            val dialog = NotebookDialog(
                activity = this,
                title = getString(R.string.calendar_editor_date_picker),
                closeTitle = getString(R.string.cancel),
                dark = true
            )

            val initialCalendar = Calendar.getInstance().apply { timeInMillis = initialTime }
            val minCalendar = minTime?.let {
                Calendar.getInstance().apply { timeInMillis = it }
            }

            // 年份范围计算
            val minYear = minCalendar?.get(Calendar.YEAR) ?: 1900
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            // Without minTime the years start at 1900. maxOf keeps the range valid when minTime
            // falls in a year after the current one, since both bounds then become that year.
            val maxYear = maxOf(minYear, currentYear)

            val yearPicker = NumberPicker(dialog.context)
            val monthPicker = NumberPicker(dialog.context)

            // 年选择器配置
            yearPicker.apply {
                this.minValue = minYear
                this.maxValue = maxYear
                // The initial year is clamped into range, so an initialTime before minTime opens
                // at minYear.
                this.value = initialCalendar.get(Calendar.YEAR).coerceIn(minYear, maxYear)
            }

            // This must run after the year picker has its value, because the month bounds depend
            // on the selected year.
            syncMonthPicker(minCalendar, yearPicker, monthPicker, initialCalendar) // 初始化同步

            // 年更改时动态联动月选择器
            yearPicker.setOnValueChangedListener { _, _, _ ->
                syncMonthPicker(minCalendar, yearPicker, monthPicker, initialCalendar)
            }

            // 横向容器，用于并排展示两个选择器
            val wrapperParams = LinearLayout(dialog.context).apply {
                // The LinearLayout keeps its default horizontal orientation, so the two pickers
                // sit side by side, centred.
                gravity = Gravity.CENTER
            }

            listOf(
                yearPicker to "year",
                monthPicker to "month"
            ).forEach { (picker, description) ->
                picker.apply {
                    // With wrapping off, the wheel stops at its bounds instead of cycling from 12
                    // back to 1. Blocking descendant focus keeps the picker's text field from
                    // taking focus and opening the keyboard.
                    setWrapSelectorWheel(false)
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    setTextColor(style.textColor)
                    // NumberPicker.setTextSize takes pixels, so this is 20 dp expressed in pixels.
                    textSize = this@PhotoWallActivity.resources.displayMetrics.density * 20f
                    selectionDividerHeight = 0
                    // The "year" and "month" keys paired above become each picker's localized
                    // accessibility description.
                    contentDescription = PaperRenderer.getLocalizedString(this@PhotoWallActivity, description)
                }

                // Width 0 with weight 1 splits the row evenly between the two pickers, each 210 dp
                // tall.
                val lp = LinearLayout.LayoutParams(
                    0,
                    (210 * resources.displayMetrics.density).toInt(),
                    1f
                )
                wrapperParams.addView(picker, lp)
            }

            dialog.messageContainer.addView(wrapperParams)

            // 设置确认/取消按钮逻辑
            NotebookDialog.addAction(dialog,
                getString(R.string.confirm),
                getString(R.string.cancel),
                NotebookDialogClickListener(dialog, 3),
                onPrimary = ExportTask3(initialCalendar, yearPicker, monthPicker, callback, dialog, 1)
            )

            dialog.show()

        } else {
            // 浅色模式：使用现成日期选择器库
            val picker = CardDatePickerDialog.builder(this)
                .setTitle(getString(R.string.calendar_editor_date_picker))
                .setDisplayType(arrayListOf(0, 1)) // 显示年/月
                .setBackGroundModel(R.drawable.preference_background) // 自定义背景
                .showBackNow(false)
                .setDefaultTime(initialTime)
                .setThemeColor(Color.parseColor("#333333")) // 主题色
                .showDateLabel(false)
                .showFocusDateInfo(false)
                .setOnCancel(getString(R.string.cancel), SingletonFactory(14))
                .setOnChoose(getString(R.string.confirm), LambdaDispatcher(0, callback))
                .apply {
                    // Only a given minTime limits the earliest choice. The latest choice is the
                    // last day of December of the current year at 23:59:59, with the milliseconds
                    // left as they are now.
                    minTime?.let { setMinTime(it) }
                    setMaxTime(
                        Calendar.getInstance().apply {
                            set(Calendar.MONTH, 11) // 当前年最大到12月
                            set(Calendar.DAY_OF_MONTH, 31)
                            set(Calendar.HOUR_OF_DAY, 23)
                            set(Calendar.MINUTE, 59)
                            set(Calendar.SECOND, 59)
                        }.timeInMillis
                    )
                }
                .build()

            // The show listener is attached before show() so that it applies to this showing.
            picker.setOnShowListener(DialogShowListener(1, this))
            picker.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 开启 Edge-to-edge：状态栏随深浅色主题切换，导航栏使用页面背景色
        val systemBarStyle = if (loadThemeStyle().dark) {
            // The status bar style follows the app theme at creation. The navigation bar passes
            // the same colour for light and dark, and DarkModeDetector decides which style
            // applies.
            SystemBarStyle.dark(Color.TRANSPARENT)
        } else {
            SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        }
        enableEdgeToEdge(
            statusBarStyle = systemBarStyle,
            navigationBarStyle = SystemBarStyle.auto(
                Color.parseColor("#F6F5F0"),
                Color.parseColor("#F6F5F0"),
                DarkModeDetector(this)
            )
        )

        // 加载布局
        setContentView(R.layout.activity_photo_wall)

        // 恢复时间区间
        savedInstanceState?.let { saved ->
            if (saved.containsKey("START_TIME")) {
                // containsKey guards each read because getLong returns 0 for a missing key, and 0
                // would be taken as a real time. onSaveInstanceState writes only the keys whose
                // values are set.
                startTime = saved.getLong("START_TIME")
            }
            if (saved.containsKey("END_TIME")) {
                endTime = saved.getLong("END_TIME")
            }
        }

        // 设置ActionBar
        supportActionBar?.f()

        // 系统栏边衬距变化时更新顶部栏与列表的内边距
        val rootLayout = findViewById<View>(R.id.root_layout)
        val header = findViewById<View>(R.id.header)
        val contentArea = findViewById<RecyclerView>(R.id.content_area)

        val headerPaddingTop = header.paddingTop
        // Paddings are captured before any insets are applied. The content's top is passed without
        // the header's own top padding; for example, a header top of 16 and a content top of 80
        // give 64.
        val initialContentTop = contentArea.paddingTop - headerPaddingTop
        val initialPaddingBottom = contentArea.paddingBottom

        val finalInsetListener = WallInsetsListener(
            initialHeaderTop = headerPaddingTop,
            header = header,
            contentArea = contentArea,
            initialContentTop = initialContentTop,
            initialContentBottom = initialPaddingBottom
        )

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, finalInsetListener)
        // This asks for a fresh inset dispatch, so the listener also runs for the current insets
        // and not only for later changes.
        ViewCompat.requestApplyInsets(rootLayout)

        // 取消按钮点击
        findViewById<View>(R.id.btn_cancel).setDefaultDebouncedClick(
            PageClickAction(this, 0)
        )

        // 瀑布流布局与适配器，列数取自偏好设置
        val recyclerView = findViewById<RecyclerView>(R.id.content_area)
        PrefsLoader.ensureLoaded()
        val spanCount = PrefsStore.getInt(3, "PHOTO_WALL_COLUMN_COUNT")

        // gridManager is the same instance handed to ColumnCountAction below, so a column change
        // applies to the live grid.
        val gridManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = gridManager
        // The adapter starts empty, which is what makes the first onResume call reloadPhotos.
        adapter = PhotoWallAdapter(emptyList())
        recyclerView.adapter = adapter

        // The count lives in an IntRef, so ColumnCountAction can hold it and change it across
        // clicks.
        val columnCount = Ref.IntRef()
        PrefsLoader.ensureLoaded()
        columnCount.element = PrefsStore.getInt(3, "PHOTO_WALL_COLUMN_COUNT")

        // 更改列数
        findViewById<View>(R.id.btn_options).setDefaultDebouncedClick(
            ColumnCountAction(columnCount, this, gridManager)
        )

        // 日期卡片点击
        findViewById<View>(R.id.date_card).setDefaultDebouncedClick(
            PageClickAction(this, 1)
        )

        // This runs last because applyTheme looks up views by id, which need setContentView first.
        applyTheme()
    }

    override fun onResume() {
        super.onResume()

        // 重新应用主题，以响应配色变更
        applyTheme()

        // 刷新列表；尚无数据时重新加载
        if (this::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
        }
        // A non-empty adapter returns early. Otherwise, including the first resume after onCreate,
        // the photos are loaded for the current range.
        if (this::adapter.isInitialized && adapter.items.size != 0) {
            return
        }
        reloadPhotos()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only set fields are written, which matches the containsKey checks in onCreate.
        startTime?.let { outState.putLong("START_TIME", it) }
        endTime?.let { outState.putLong("END_TIME", it) }
    }
}

/** PrefsStore is read only after the preferences have been opened. */
private fun PrefsLoader.ensureLoaded() { getInstance() }

/** The photo wall's theme style is the notebook palette: its colours under the names the screen uses. */
private val NotebookPalette.backgroundColor: Int get() = background
private val NotebookPalette.secondaryTextColor: Int get() = textSecondary
private val NotebookPalette.textColor: Int get() = textPrimary
private val NotebookPalette.dividerColor: Int get() = divider
/** The dashed outline of the date card: the palette's outline shade (surfaceVariant). */
private val NotebookPalette.borderColor: Int get() = surfaceVariant

/** The navigation bar's dark test for SystemBarStyle.auto: the photo wall's own theme decides. */
private class DarkModeDetector(private val activity: PhotoWallActivity) : (android.content.res.Resources) -> Boolean {
    /**
     * The Resources argument is not consulted; the answer comes from loadThemeStyle each time it
     * is asked.
     */
    override fun invoke(resources: android.content.res.Resources): Boolean = PhotoWallActivity.loadThemeStyle().dark
}

/** A debounced click (AppUtils' default interval). */
private fun View.setDefaultDebouncedClick(action: (Any?) -> Any?) = app.util5.AppUtils.setDefaultDebouncedClick(this, action)

/** The photo wall draws its own header, so the action bar is hidden. */
private fun androidx.appcompat.app.ActionBar.f() = hide()
