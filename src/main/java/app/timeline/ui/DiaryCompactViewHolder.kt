package app.timeline.ui

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.background.CustomHomeBg
import app.common2.DateTimeHelper
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.TimelineEvent
import app.theme.ThemeColors
import com.lp.diary.time.lock.feature.calendar.DiaryLongClickListener

/**
 * The compact timeline card that DiaryTimelineAdapter uses in footer (axis) mode, written from its
 * callers: a date line, the title and the start of the text, built in code inside the
 * layout_diary_item_compact root. Clicks go to the timeline listener through PreviewClickListener
 * (type 1, a diary click), long clicks through DiaryLongClickListener (holder then item).
 */
internal class DiaryCompactViewHolder(
    val rootView: View,
    val timeLineEvent: TimelineEvent,
) : RecyclerView.ViewHolder(rootView) {
    val eventListener: TimelineEvent get() = timeLineEvent
    val itemListener: TimelineEvent get() = timeLineEvent

    private val dateText = TextView(rootView.context)
    private val titleText = TextView(rootView.context)
    private val contentText = TextView(rootView.context)
    private val footerText = TextView(rootView.context)

    init {
        val container = rootView as ViewGroup
        val pad = dp(rootView.context, 12f)
        container.setPadding(pad, pad / 2, pad, pad / 2)
        for (view in listOf(dateText, titleText, contentText, footerText)) {
            container.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
    }

    private fun dp(context: Context, v: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.resources.displayMetrics).toInt()

    /** Any list item that is not a DiaryItem leaves the card unbound, like TimelinePreviewHolder. */
    fun bindItem(e: DiaryListItem?, theme: ThemeColors, context: Context, showT: Boolean, f: Float?) {
        if (e !is DiaryItem) return
        rootView.setOnClickListener(PreviewClickListener(this, e, 1))
        rootView.setOnLongClickListener(DiaryLongClickListener(this, 3, e))
        val diary = e.diary
        val date = e.dateInfo
        dateText.text = "${date.year}-${date.month}-${date.day} ${DateTimeHelper.getWeekLabel(date.dayOfWeek)}"
        titleText.text = diary.title
        titleText.visibility = if (diary.title.isEmpty()) View.GONE else View.VISIBLE
        contentText.text = diary.smallContent
        contentText.maxLines = CustomHomeBg.maxLines
        contentText.setLineSpacing(CustomHomeBg.lineSpace, 1f)
        contentText.letterSpacing = CustomHomeBg.letterSpace
        // Title and text in the colours of the full card (TimelinePreviewHolder).
        dateText.setTextColor(theme.subtitleColor)
        titleText.setTextColor(theme.secondaryTextColor)
        contentText.setTextColor(theme.checkedColor)
        // Card opacity follows the timeline setting unless the adapter passes its own.
        rootView.alpha = (f ?: CustomHomeBg.itemBgAlpha).coerceIn(0.2f, 1f)
        bindFooter(e, theme, f)
    }

    /** The footer line: whether the entry is a favourite. */
    fun bindFooter(item: DiaryItem, theme: ThemeColors, f: Float?) {
        footerText.setTextColor(theme.subtitleColor)
        footerText.text = if (item.diary.favoriteTime > 0L) "\u2605" else ""
        footerText.visibility = if (footerText.text.isEmpty()) View.GONE else View.VISIBLE
    }
}
