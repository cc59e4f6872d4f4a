/*
 * Full-screen dialog that loads the notebook's entries from the cache in a coroutine. It then
 * shows either one month's entries or every entry whose title or body contains the search text.
 * updateResults turns contents, query, dayLabel and hideEmpty into rows, and refresh pushes those
 * rows and the labels to the adapter and text views. Search submit, the clear button and the month
 * arrows each change one of those inputs and then call updateResults. Dismissing cancels the load
 * and the scope, and tapping an entry row dismisses before passing the entry id on.
 */
package app.notebook.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.work.impl.model.l_2
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import notebook.DayGroupedContents
import notebook.NotebookCache
import notebook.NotebookContentsItem

/**
 * The reader's contents: the notebook's entries by month, one month at a time (swipe or the arrows
 * change it), or every entry matching a search. Tapping an entry hands its id to [onSelect] and
 * closes the dialog. [currentEntryId] is the entry the reader shows, marked in the list.
 */
class NotebookCalendarDialog(
    val activity: NotebookActivity,
    val cache: NotebookCache,
    val currentEntryId: String?,
    val strings: l_2,
    private val onSelect: (String) -> Unit,
) : Dialog(activity) {
    /** One list row: a month header ([month] "yyyy-MM" with [count] entries) or an entry ([item]). */
    class Row(val month: String?, val count: Int, val item: NotebookContentsItem?, val showDay: Boolean)

    /**
     * Colours fixed once from dark mode, with each field picking a dark or a light RGB value.
     */
    class Palette(val isDark: Boolean) {
        val background: Int = if (isDark) Color.rgb(30, 29, 26) else Color.WHITE
        val textColor: Int = if (isDark) Color.rgb(226, 222, 214) else Color.rgb(42, 42, 42)
        val cardColor: Int = if (isDark) Color.rgb(44, 42, 38) else Color.rgb(250, 249, 246)
        val selectedCardColor: Int = if (isDark) Color.rgb(64, 58, 44) else Color.rgb(243, 241, 233)
        val accentColor: Int = if (isDark) Color.rgb(214, 186, 120) else Color.rgb(123, 105, 64)
    }

    /** Entry counts by day ("yyyy-MM-dd"), for the time shown next to days with several entries. */
    class Summary(val countsByDay: Map<String, Int>)

    /**
     * SupervisorJob keeps one failed child from cancelling the others. Main.immediate lets work
     * launched from the main thread start without waiting for a dispatch.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val handler = Handler(Looper.getMainLooper())
    val palette = Palette(NotebookEditorView.isDarkMode(activity))
    val mutedColor: Int = if (palette.isDark) Color.rgb(150, 146, 138) else Color.rgb(128, 128, 128)
    /**
     * The first configured locale, which formatted() uses to spell the month label.
     */
    val locale: Locale = activity.resources.configuration.locales.get(0)
    val timeFormats = HashMap<String, SimpleDateFormat>()
    /** Page numbers of entries, by entry id, once the reader has laid them out. */
    val pageNumbers = HashMap<String, Number?>()

    var contents = DayGroupedContents(emptyList())
    var summary = Summary(emptyMap())
    var rows: List<Row> = emptyList()
    /** The entries the rows show (a search or one month). */
    var items: List<*> = emptyList<Any?>()
    var query = ""
    /**
     * Shares storage with query; the search and clear handlers write through this property.
     */
    var searchQuery: String
        get() = query
        set(value) { query = value }
    /** The month shown, "yyyy-MM"; empty until the contents are loaded. */
    var dayLabel = ""
    /**
     * Set by shiftMonth. Once it is non-null, loadContents keeps the month the user moved to
     * instead of jumping to the current entry's month.
     */
    var selected: String? = null
    val targetId: String? get() = currentEntryId
    var loaded = false
    var failed = false
    /**
     * True until the first load has scrolled the list to the current entry, so later refreshes
     * leave the scroll position alone.
     */
    var pendingScroll = true
    /**
     * When true, month view leaves out the header row, while search results keep their headers.
     */
    var hideEmpty = false
    var active = true
    var activeKey: String? = null
    var dismissRequested = false
    private var loadJob: Job? = null

    val monthLabel = TextView(activity)
    val clearButton = TextView(activity)
    val focusView = EditText(activity)
    val resultList = ListView(activity)
    val listView: ListView get() = resultList
    val emptyLabel = TextView(activity)

    init {
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(palette.background)
        root.setPadding(dp(16), dp(12), dp(16), dp(12))

        val searchRow = newRow()
        focusView.hint = strings.A("searchContents")
        focusView.setSingleLine(true)
        focusView.imeOptions = EditorInfo.IME_ACTION_SEARCH
        focusView.setTextColor(palette.textColor)
        // Only the search action is handled here; returning false for any other action leaves it
        // to the text field's default handling.
        focusView.setOnEditorActionListener { view, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // The trimmed text becomes the query, and a blank one sends updateResults back to
            // month view.
            searchQuery = view.text.toString().trim()
            clearButton.visibility = if (searchQuery.isEmpty()) View.GONE else View.VISIBLE
            updateResults()
            onQuerySubmitted()
            true
        }
        searchRow.addView(focusView, fillParams())
        clearButton.text = "×"
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        clearButton.setPadding(dp(12), 0, dp(12), 0)
        clearButton.visibility = View.GONE
        clearButton.contentDescription = strings.A("clear")
        // Resets the field, the query and the button together, so updateResults returns to the
        // shown month.
        clearButton.setOnClickListener {
            focusView.setText("")
            searchQuery = ""
            clearButton.visibility = View.GONE
            updateResults()
        }
        searchRow.addView(clearButton)
        root.addView(searchRow)

        val monthRow = newRow()
        // The arrows move one month back or forward through shiftMonth, which has no effect while
        // the contents are not yet loaded.
        monthRow.addView(label("‹", 20f).apply { setPadding(dp(12), dp(8), dp(12), dp(8)); setOnClickListener { shiftMonth(-1) } })
        monthLabel.gravity = Gravity.CENTER
        monthLabel.setTextColor(palette.textColor)
        monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        monthRow.addView(monthLabel, fillParams())
        monthRow.addView(label("›", 20f).apply { setPadding(dp(12), dp(8), dp(12), dp(8)); setOnClickListener { shiftMonth(1) } })
        root.addView(monthRow)

        val listFrame = FrameLayout(activity)
        resultList.divider = null
        // refresh() notifies this adapter each time the rows are rebuilt.
        resultList.adapter = NotebookAdapter(this, 0)
        // Header rows carry no item, so tapping one does nothing. An entry row closes the dialog
        // first and then hands over its id.
        resultList.setOnItemClickListener { _, _, position, _ ->
            val entry = rows.getOrNull(position)?.item ?: return@setOnItemClickListener
            dismiss()
            onSelect(entry.entry.id)
        }
        listFrame.addView(resultList, FrameLayout.LayoutParams(-1, -1))
        emptyLabel.gravity = Gravity.CENTER
        emptyLabel.setTextColor(mutedColor)
        emptyLabel.visibility = View.GONE
        // The empty label sits over the list in the same frame, and refresh decides which of the
        // two is visible.
        listFrame.addView(emptyLabel, FrameLayout.LayoutParams(-1, -1))
        // Height 0 with weight 1 gives the list whatever height the search and month rows leave.
        root.addView(listFrame, LinearLayout.LayoutParams(-1, 0, 1f))

        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(palette.background))
        // -1 is MATCH_PARENT, so the dialog window fills the screen.
        window?.setLayout(-1, -1)
        // Every way of closing the dialog ends its coroutines here.
        setOnDismissListener { scope.cancel() }
        // Launched last, after the views exist, because Main.immediate can start loadContents at
        // once on the main thread, and it ends by updating those views.
        loadJob = scope.launch { loadContents() }
    }

    /** Uses what the reader already knows about the chapters: (entry id, page number) pairs. */
    fun setChapters(chapters: List<*>, refreshNow: Boolean) {
        // Elements that are not pairs with a String first are skipped. A second value that is not
        // a Number stores null for that id.
        for (chapter in chapters) {
            val pair = chapter as? Pair<*, *> ?: continue
            val id = pair.first as? String ?: continue
            pageNumbers[id] = pair.second as? Number
        }
        if (refreshNow) refresh()
    }

    /** Loads the notebook's entries and shows the month of the entry being read. */
    suspend fun loadContents() {
        try {
            contents = DayGroupedContents(cache.loadEntries())
            summary = Summary(contents.itemsByDay)
            loaded = true
            failed = false
            // Only when the user has not moved months. It picks the current entry's month, or else
            // the last entry's, or else keeps the label as it was, which is empty on the first
            // load.
            if (selected == null) {
                val entry = contents.items.firstOrNull { it.entry.id == targetId } ?: contents.items.lastOrNull()
                dayLabel = entry?.dayLabel ?: dayLabel
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            failed = true
            loaded = false
            contents = DayGroupedContents(emptyList())
        }
        // Runs after either branch, so the list and labels reflect both success and failure.
        updateResults()
        if (pendingScroll) scrollToCurrent()
    }

    /** Rebuilds the rows: the matching entries under month headers, or the shown month's entries. */
    fun updateResults() {
        val all = contents.items
        // Month view matches dayLabel exactly. Search ignores the month and case, and looks in
        // both title and body.
        val shown = if (query.isBlank()) {
            all.filter { it.dayLabel == dayLabel }
        } else {
            all.filter { it.title.contains(query, ignoreCase = true) || it.body.contains(query, ignoreCase = true) }
        }
        items = shown
        val built = ArrayList<Row>()
        var lastDay: String? = null
        // groupBy keeps first-appearance order, so months appear in the order the contents list
        // them.
        for ((month, entries) in shown.groupBy { it.dayLabel }) {
            // A header row is added for every group while searching, and in month view only when
            // hideEmpty is off.
            if (!query.isBlank() || !hideEmpty) built.add(Row(month, entries.size, null, false))
            for (entry in entries) {
                // showDay is true for the first entry of each day. lastDay carries across month
                // groups, so each entry compares with the entry before it even across a header.
                built.add(Row(null, 0, entry, entry.day != lastDay))
                lastDay = entry.day
            }
        }
        rows = built
        refresh()
    }

    /** Shows the current rows and labels. */
    fun refresh() {
        (resultList.adapter as? NotebookAdapter)?.notifyDataSetChanged()
        monthLabel.text = if (dayLabel.isEmpty()) "" else formatted(dayLabel, "yMMMM")
        emptyLabel.text = if (failed) strings.A("contentsFailed") else strings.A("contentsEmpty")
        // Reads as (loaded and no rows) or failed. Until loading finishes neither holds, so the
        // label stays hidden.
        emptyLabel.visibility = if (loaded && rows.isEmpty() || failed) View.VISIBLE else View.GONE
    }

    fun onQuerySubmitted() {
        val imm = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(focusView.windowToken, 0)
        // Jumps back to the top, since the rows have just been rebuilt for the new query.
        resultList.setSelection(0)
    }

    /** Moves the shown month by [delta] months; a search is left as it is. */
    fun shiftMonth(delta: Int) {
        // Needs at least "yyyy-MM". Before the load dayLabel is empty, so the arrows do nothing.
        if (dayLabel.length < 7) return
        val year = dayLabel.substring(0, 4).toInt()
        // Zero-based month plus delta. For example, January with delta -1 gives -1. floorDiv then
        // lowers the year by one, and floorMod gives 11, which becomes month 12.
        val month = dayLabel.substring(5, 7).toInt() - 1 + delta
        val newYear = year + Math.floorDiv(month, 12)
        val newMonth = Math.floorMod(month, 12) + 1
        dayLabel = String.format(Locale.ROOT, "%04d-%02d", newYear, newMonth)
        // Recording the month here stops a later loadContents from overriding the user's choice.
        selected = dayLabel
        updateResults()
    }

    fun scrollToCurrent() {
        pendingScroll = false
        // If the current entry is not among the rows, as in another month or a search that misses
        // it, nothing moves. Otherwise it lands 48 dp below the top edge.
        val index = rows.indexOfFirst { it.item?.entry?.id == currentEntryId }
        if (index >= 0) resultList.setSelectionFromTop(index, dp(48))
    }

    fun newRow(): LinearLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun label(text: String, size: Float = 14f, bold: Boolean = false): TextView = TextView(activity).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        setTextColor(palette.textColor)
        if (bold) typeface = Typeface.DEFAULT_BOLD
    }

    /** [key] is "yyyy-MM" or "yyyy-MM-dd", shown with the locale's pattern for [skeleton]. */
    fun formatted(key: String, skeleton: String): String {
        // A key longer than 7 characters is parsed as a day. Locale.ROOT keeps the parse
        // independent of the user's locale.
        val parser = SimpleDateFormat(if (key.length > 7) "yyyy-MM-dd" else "yyyy-MM", Locale.ROOT)
        // A key that cannot be parsed is shown exactly as it is.
        val date = try { parser.parse(key) } catch (e: Exception) { null } ?: return key
        // getBestDateTimePattern orders and spells the skeleton's fields for the locale, for
        // example a full month name with the year.
        return SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale).format(date)
    }

    /** [text] with each match of the search query in bold. */
    fun highlighted(text: String): CharSequence {
        if (query.isBlank()) return text
        val spannable = SpannableString(text)
        // Each search resumes after the end of the previous match, so matches never overlap. For
        // example, "aa" in "aaaa" bolds 0 to 2 and 2 to 4.
        var start = text.indexOf(query, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(query, start + query.length, ignoreCase = true)
        }
        return spannable
    }

    fun roundedBackground(radiusDp: Float, color: Int): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radiusDp * activity.resources.displayMetrics.density
    }

    /**
     * Truncates to whole pixels: 16 dp at density 2.625 gives 42 px.
     */
    fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).toInt()

    fun dpToPx(value: Int): Int = dp(value)

    override fun dismiss() {
        // active is cleared and the load cancelled before the window goes; the dismiss listener
        // then cancels the whole scope.
        active = false
        loadJob?.cancel()
        super.dismiss()
    }

    companion object {
        /**
         * Width 0 with weight 1 and wrap-content height lets the view take the row's leftover
         * width.
         */
        @JvmStatic
        fun fillParams(): LinearLayout.LayoutParams = LinearLayout.LayoutParams(0, -2, 1f)
    }
}
