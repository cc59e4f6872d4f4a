/*
 * Feeds paged timeline entries into a RecyclerView, choosing a card, compact card, month header or
 * zero-height view from the view type and the footer setting. onCreateViewHolder picks the holder
 * class and layout. onBindViewHolder passes each entry to that holder with the resolved theme,
 * compactMode and cardScale, and styles the month header text itself. The payload overload redraws
 * only the footer when DiaryDiffCallback reports a favorite or comment change. The public fields
 * are plain state read at create or bind time, so set them before the views they should affect are
 * built or rebound.
 */
package app.diary.timeline

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView

import app.common2.DateTimeHelper
import app.sticker.CursorColumns
import app.background.CustomHomeBg
import app.background.FontSizeConfig
import app.theme.ActionClickListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import app.timeline.ui.TimelinePreviewHolder
import app.timeline.ui.DiaryCompactViewHolder
import app.timeline.ui.ItemViewHolder
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.calendar.DiaryLongClickListener
import com.lp.diary.time.lock.feature.review.DiaryReviewCardFooterView
import com.lp.diary.time.lock.feature.timeline.diaryitem.img.DiaryPhotoGrid
import com.lp.diary.time.lock.feature.timeline.style.MonthDatePosStyle
import com.lp.diary.time.lock.feature.timeline.style.StyleIntHolder

class DiaryTimelineAdapter(
    private val context: Context,
    private val timeLineEvent: TimelineEvent,
) : PagingDataAdapter<DiaryListItem, RecyclerView.ViewHolder>(DEFAULT_DIFF_CALLBACK) {
    /**
     * JvmName renames the property getter so it does not clash on the JVM with the private
     * no-argument getTheme(). The initial value is read once, at construction.
     */
    @get:JvmName("getThemeValue")
    var theme: ThemeColors? =
        ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()

    val itemListener: TimelineEvent get() = timeLineEvent

    /**
     * Passed unchanged to each holder's bindItem and bindFooter.
     */
    var cardScale: Float? = null

    var compactMode: Boolean = false
    /** Set for theme previews (mock cards with no-op events); binding is unchanged. */
    var isPreview: Boolean = false
    /** null = 跟随全局轴样式，true/false = 强制 */
    var showFooterOverride: Boolean? = null
    /**
     * When set, this list goes only to the DiaryPhotoGrid of the first diary card; see the end of
     * onBindViewHolder.
     */
    var fakeImages: List<Int>? = null

    /**
     * Uses the same fallback as the initial value when theme has been set to null, so binding
     * always gets a non-null ThemeColors.
     */
    private fun getTheme(): ThemeColors =
        theme
            ?: (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors)
            ?: ThemeManager.getCurrentTheme()

    companion object {
        private val DEFAULT_DIFF_CALLBACK = DiaryDiffCallback()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem can return null for a paging placeholder, and the two card holders receive that
        // null as is.
        val item = getItem(position)

        if (holder is TimelinePreviewHolder) {
            holder.bindItem(item, getTheme(), context, compactMode, cardScale)
        } else if (holder is DiaryCompactViewHolder) {
            holder.bindItem(item, getTheme(), context, compactMode, cardScale)
        } else if (holder is ItemViewHolder) {
            // Only DateHeaderItem entries are styled here. A holder that is none of these three
            // types gets no binding in this chain.
            holder.run {
                val theme = getTheme()
                if (item is DateHeaderItem) {
                    itemView.findViewById<TextView>(R.id.tagsTextView)?.apply {
                        // Chinese and Japanese locales fill the timeline_monthly_summary pattern
                        // with the year, then the month, as strings. Other locales join the month
                        // name and the year with a space.
                        val unit = if (CursorColumns.isChineseLocale() || CursorColumns.isJapaneseLocale()) {
                            val pattern = LockTimeApplication.instance!!.getString(R.string.timeline_monthly_summary)
                            String.format(pattern, item.date.year.toString(), item.date.month.toString())
                        } else {
                            DateTimeHelper.getMonthName(item.date.month) + " " + item.date.year
                        }
                        text = unit
                        if (theme != null) {
                            setTextColor(theme.getDisabledColor())
                        } else {
                            val currentTheme =
                                ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                                    ?: ThemeManager.getCurrentTheme()
                            setTextColor(currentTheme.getDisabledColor())
                        }
                        setTypeface(null, Typeface.BOLD)
                        letterSpacing = 0.3f
                        alpha = 0.7f
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeConfig.getFontSizes().monthTitleSize)
                        // Both branches set a 24dp top margin converted to pixels. The cast leaves
                        // the margin unchanged when the params are not FrameLayout ones.
                        if (position != 0) {
                            (layoutParams as? FrameLayout.LayoutParams)?.apply {
                                topMargin = AppUtils.dpToPx(24)
                            }
                        } else {
                            (layoutParams as? FrameLayout.LayoutParams)?.apply {
                                topMargin = AppUtils.dpToPx(24)
                            }
                        }

                        // 根据常量设置左右间距
                        val currentPosStyle = MonthDatePosStyle.LEFT_TOP_OUT_CARD
                        // currentPosStyle is fixed, so only the left-aligned branch runs, which
                        // puts the text textMarginHorizontal from the left edge.
                        when (currentPosStyle) {
                            MonthDatePosStyle.LEFT_TOP_OUT_CARD -> {
                                (layoutParams as? FrameLayout.LayoutParams)?.apply {
                                    gravity = Gravity.CENTER_VERTICAL
                                    leftMargin = LockTimeApplication.instance!!.resources.getDimension(R.dimen.textMarginHorizontal).toInt()
                                }
                            }

                            MonthDatePosStyle.CENTER_TOP_OUT_CARD -> {
                                // 居中的时候左右都不需要margin
                                (layoutParams as? FrameLayout.LayoutParams)?.apply {
                                    gravity = Gravity.CENTER
                                    leftMargin = 0
                                }
                            }
                        }
                    }
                }
            }
        }

        // 假图只显示在第一条日记上
        if (fakeImages != null && item is DiaryItem) {
            // This scans every earlier position on each bind. For example, with a header at 0 and
            // diaries at 1 and 2, only position 1 gets the fake images.
            val hasEarlierDiary = (0 until position).any { getItem(it) is DiaryItem }
            if (!hasEarlierDiary) {
                // The safe call skips layouts that have no imageX view.
                holder.itemView.findViewById<DiaryPhotoGrid>(R.id.imageX)
                    ?.setFakeImages(fakeImages!!)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)
        // 局部刷新：只刷新指定组件
        if (payloads.isNotEmpty() && payloads.all { it === PayloadMarker.FAVORITE || it === PayloadMarker.COMMENTS } &&
            item is DiaryItem && (holder is TimelinePreviewHolder || holder is DiaryCompactViewHolder)
        ) {
            // DiffUtil may merge several payloads into one bind, so COMMENTS wins and rebinds the
            // whole footer. FAVORITE alone only updates the favorite state on footerX, which must
            // be in the layout because there is no null check.
            if (payloads.any { it === PayloadMarker.COMMENTS }) {
                if (holder is TimelinePreviewHolder) {
                    holder.bindFooter(item, getTheme(), cardScale)
                } else if (holder is DiaryCompactViewHolder) {
                    holder.bindFooter(item, getTheme(), cardScale)
                }
            } else {
                holder.itemView.findViewById<DiaryReviewCardFooterView>(R.id.footerX)
                    .updateFavorite(item.diary, getTheme())
            }
            // The listeners are created again so they hold the new DiaryItem rather than an
            // earlier one.
            holder.itemView.setOnClickListener(ActionClickListener(14, this, item, holder))
            holder.itemView.setOnLongClickListener(DiaryLongClickListener(this, item))

            return
        }

        // 完整绑定
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Placeholders (null items) get type 0, which onCreateViewHolder builds as a plain card.
        return item?.viewType ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val timeLineEvent = timeLineEvent
        val context = context
        // This is evaluated as each holder is created, so changing showFooterOverride or the axis
        // style only affects holders built afterwards. Existing holders keep being reused per view
        // type.
        fun useFooter() = showFooterOverride ?: CustomHomeBg.axisStyleEnabled

        when (viewType) {
            // Diary cards use the full card layout when footer mode is off and the compact layout
            // when it is on.
            1 -> return if (!useFooter()) {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.layout_diary_item, parent, false)
                TimelinePreviewHolder(view, timeLineEvent, StyleIntHolder(14))
            } else {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.layout_diary_item_compact, parent, false)
                DiaryCompactViewHolder(view, timeLineEvent)
            }

            // When footer mode is on, month headers become a zero-height View and take no space in
            // the list.
            2 -> return if (!useFooter()) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_text_header_item, parent, false)
                ItemViewHolder(view)
            } else {
                val spaceView = View(context)
                spaceView.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                EmptySpaceViewHolder(spaceView)
            }

            // Type 3 is the reverse: a zero-height footer holder in footer mode, otherwise the
            // tags card layout.
            3 -> return if (useFooter()) {
                val spaceView = View(context)
                spaceView.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                FooterViewHolder(spaceView)
            } else {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.layout_diary_item_tags, parent, false)
                TimelinePreviewHolder(view, timeLineEvent)
            }

            else -> {
                // Any other type, including 0, falls back to the plain card layout.
                val view =
                    LayoutInflater.from(context).inflate(R.layout.layout_diary_item, parent, false)
                return TimelinePreviewHolder(view, timeLineEvent)
            }
        }
    }
}
