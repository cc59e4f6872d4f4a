/*
 * Supplies list rows in two modes chosen by kind. With kind 0 the owner is a
 * NotebookCalendarDialog whose rows hold either a month header or an entry. For each row, getView
 * builds a fresh view tree, pulling colors, strings, caches and formatting helpers from that
 * dialog. Any other kind treats the owner as a ScrollingTabContainerView and hands out the tab
 * views already in its first child. The owner's type must match kind, or each method throws
 * ClassCastException.
 */
package app.notebook.ui

import android.graphics.Color
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.appcompat.widget.ScrollingTabContainerView
import notebook.ContentsTitle
import app.titles.contentsTitle as defaultTitle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Adapter for the notebook contents list (kind 0) and for a tab container's
 * list (any other kind).
 */
class NotebookAdapter(
    private val owner: KeyEvent.Callback,
    private val kind: Int,
) : BaseAdapter() {

    override fun getCount(): Int {
        return when (kind) {
            0 -> (owner as NotebookCalendarDialog).rows.size
            // A tab container keeps its tab views in its first child.
            else -> ((owner as ScrollingTabContainerView).getChildAt(0) as ViewGroup).childCount
        }
    }

    override fun getItem(position: Int): Any? {
        return when (kind) {
            0 -> (owner as NotebookCalendarDialog).rows[position]
            else -> {
                ((owner as ScrollingTabContainerView).getChildAt(0) as ViewGroup).getChildAt(position)
            }
        }
    }

    /**
     * Ids equal positions, so they do not follow items when rows change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * convertView is never reused; each call creates new views.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (kind) {
            0 -> {
                val adapter0 = owner as NotebookCalendarDialog
                val monthRow = adapter0.rows[position]
                val monthKey = monthRow.month
                val gridColor = adapter0.mutedColor
                val strings = adapter0.strings
                // Rows with a month are headers. Every other row must carry an item, or
                // requireNotNull throws IllegalArgumentException.
                if (monthKey != null) {
                    val header = adapter0.newRow()
                    header.setPadding(adapter0.dp(8), 0, adapter0.dp(8), 0)
                    header.minimumHeight = adapter0.dp(48)
                    header.addView(adapter0.label(adapter0.formatted(monthKey, "yMMMM"), 15.0f, true), NotebookCalendarDialog.fillParams())
                    val countView = adapter0.label(strings.r(monthRow.count, "entries"), 12.0f)
                    countView.setTextColor(gridColor)
                    header.addView(countView)
                    // The spoken label joins the month and its entry count, matching the two
                    // visible texts.
                    header.contentDescription = adapter0.formatted(monthKey, "yMMMM") + ", " + strings.r(monthRow.count, "entries")
                    header.setAccessibilityHeading(true)
                    header
                } else {
                    val entry = requireNotNull(monthRow.item) { "Required value was null." }
                    val title = entry.title
                    val cache = adapter0.cache
                    // Title lookup order: the cached title for the entry id, then the entry's own
                    // non-empty title, then defaultTitle of the snapshot's copy of the entry, or
                    // of the entry itself when there is no such copy.
                    val cachedTitle = cache.titleCache[entry.entry.id]
                    val titleObj = if (cachedTitle != null) {
                        cachedTitle
                    } else {
                        if (title.length > 0) {
                            ContentsTitle(title)
                        } else {
                            val snapshot = cache.snapshot
                            val entryObj = entry.entry
                            val cacheEntry = if (snapshot != null) {
                                snapshot.entries[entryObj.id]
                            } else {
                                null
                            }
                            defaultTitle(if (cacheEntry == null) entryObj else cacheEntry)
                        }
                    }
                    val textValue = titleObj.text
                    // An empty resolved text falls back to the string for fallbackKey.
                    val resolvedTitle = if (textValue.length == 0) strings.A(titleObj.fallbackKey) else textValue
                    val dayKey = entry.day
                    val row = adapter0.newRow()
                    row.gravity = Gravity.TOP
                    row.setPadding(0, adapter0.dp(5), 0, adapter0.dp(5))
                    val dateStack = LinearLayout(adapter0.activity)
                    dateStack.orientation = LinearLayout.VERTICAL
                    dateStack.gravity = Gravity.CENTER_HORIZONTAL
                    dateStack.setPadding(0, adapter0.dp(12), 0, 0)
                    val day = if (monthRow.showDay) {
                        val length = dayKey.length
                        // The last two characters of dayKey are parsed as a number, so a key
                        // ending in "05" shows "5". Keys shorter than two characters are parsed
                        // whole, and a non-numeric tail throws NumberFormatException.
                        Integer.parseInt(dayKey.substring(length - if (length < 2) length else 2)).toString()
                    } else ""
                    dateStack.addView(adapter0.label(day, 24.0f))
                    val dow = adapter0.label(if (monthRow.showDay) adapter0.formatted(dayKey, "EEE") else "", 11.0f)
                    dow.setTextColor(gridColor)
                    dateStack.addView(dow)
                    // A fixed 39 dp column holds the date; -2 is WRAP_CONTENT height.
                    row.addView(dateStack, LinearLayout.LayoutParams(adapter0.dp(39), -2))
                    val card = LinearLayout(adapter0.activity)
                    card.orientation = LinearLayout.VERTICAL
                    card.setPadding(adapter0.dp(12), adapter0.dp(12), adapter0.dp(12), adapter0.dp(12))
                    // The entry being read gets a highlighted card: selectedCardColor on dark
                    // palettes, and a fixed light tint otherwise.
                    val cardColor = if (entry.entry.id == adapter0.currentEntryId) {
                        val palette = adapter0.palette
                        if (palette.isDark) palette.selectedCardColor else Color.rgb(243, 241, 233)
                    } else adapter0.palette.cardColor
                    card.background = adapter0.roundedBackground(12.0f, cardColor)
                    val titleView = adapter0.label("")
                    titleView.text = adapter0.highlighted(resolvedTitle)
                    // Unit 1 is scaled pixels.
                    titleView.setTextSize(1, 16.0f)
                    titleView.maxLines = 2
                    titleView.ellipsize = TextUtils.TruncateAt.END
                    card.addView(titleView)
                    if (!adapter0.query.isBlank()) {
                        // Excerpt of the entry text around the first match of the query.
                        val context = entry.body.replace('\n', ' ')
                        // Example: query "rain" first found at index 50 gives start 36 and end 36
                        // + max(80, 44) = 116. The excerpt is then "…", characters 36 to 115, and
                        // a trailing "…" when more text remains. With no match the anchor is 0,
                        // which drops the leading ellipsis.
                        val anchor = context.indexOf(adapter0.query, ignoreCase = true).let { if (it < 0) 0 else it }
                        val start = (anchor - 14).let { if (it < 0) 0 else it }
                        val end = (start + Math.max(80, adapter0.query.length + 40)).let { if (it > context.length) context.length else it }
                        val text = (if (start > 0) "…" else "") + context.substring(start, end) + (if (end < context.length) "…" else "")
                        val contextView = adapter0.label("")
                        contextView.text = adapter0.highlighted(text)
                        contextView.setTextSize(1, 12.0f)
                        contextView.setTextColor(gridColor)
                        contextView.maxLines = 2
                        contextView.ellipsize = TextUtils.TruncateAt.END
                        contextView.setPadding(0, adapter0.dp(6), 0, 0)
                        card.addView(contextView)
                    }
                    val info = adapter0.newRow()
                    info.setPadding(0, adapter0.dp(7), 0, 0)
                    // The time appears only when the summary counts more than one entry on that
                    // day.
                    val count = adapter0.summary.countsByDay[dayKey]
                    val tz = entry.entry.timeZoneID?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
                    // One formatter per time-zone id is cached in timeFormats. The "jm" skeleton
                    // gives hour and minute in the locale's 12- or 24-hour style.
                    val fmt = adapter0.timeFormats.getOrPut("time-${tz.id}") {
                        SimpleDateFormat(DateFormat.getBestDateTimePattern(adapter0.locale, "jm"), adapter0.locale).apply { timeZone = tz }
                    }
                    val timeStr = if (count != null && count > 1) {
                        fmt.format(Date(entry.entry.date)) + "  "
                    } else ""
                    // The page number comes from pageNumbers for the entry id, then from
                    // firstPage; with neither, no page text is shown.
                    val pageValue = adapter0.pageNumbers[entry.entry.id] ?: entry.firstPage
                    val pageStr = pageValue?.let { page ->
                        strings.A("contentsPage").replace("{n}", page.toInt().toString())
                    } ?: ""
                    val meta = adapter0.label(timeStr + pageStr, 12.0f)
                    meta.setTextColor(gridColor)
                    info.addView(meta, NotebookCalendarDialog.fillParams())
                    if (entry.entry.id == adapter0.currentEntryId) {
                        val badge = adapter0.label(strings.A("contentsReading"), 11.0f)
                        val badgePalette = adapter0.palette
                        badge.setTextColor(if (badgePalette.isDark) badgePalette.accentColor else Color.rgb(123, 105, 64))
                        info.addView(badge)
                    }
                    card.addView(info)
                    val cardLp = NotebookCalendarDialog.fillParams()
                    cardLp.marginStart = adapter0.dp(7)
                    row.addView(card, cardLp)
                    // The spoken label repeats the date, title, page and reading marker.
                    row.contentDescription = adapter0.formatted(dayKey, "yMMMd") + ", " + resolvedTitle + ", " + (pageValue?.toInt()?.let { page ->
                        strings.A("contentsPage").replace("{n}", page.toString())
                    } ?: "") + if (entry.entry.id == adapter0.currentEntryId) ", " + strings.A("contentsReading") else ""
                    // The tag carries the entry id so the row can be found by it.
                    row.tag = "contentsEntry-${entry.entry.id}"
                    row
                }
            }
            else -> {
                // The tab views already exist in the container; the list shows them as they are.
                getItem(position) as View
            }
        }
    }

    override fun isEnabled(position: Int): Boolean {
        return when (kind) {
            // Header rows are disabled, so only entry rows respond to taps.
            0 -> (owner as NotebookCalendarDialog).rows[position].item != null
            else -> super.isEnabled(position)
        }
    }
}
