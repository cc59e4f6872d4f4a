/*
 * A sheet-placed dialog for choosing one date, or a start and end date, with year, month and day
 * NumberPickers. The constructor sets both calendars to midnight and builds two buttons showing
 * the dates. It orders the pickers as the locale's short date pattern does and wires the done and
 * clear actions to the callback. updateDisplay refreshes labels, highlights and picker bounds from
 * the calendars. The pickers show the end date in range mode and the start date otherwise.
 */
package app.notebook.ui

import android.app.Activity
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickerDialog(
    activity: Activity,
    title: String,
    close: String,
    done: String,
    clear: String,
    val startTitle: String,
    val endTitle: String,
    l: Long?,
    l1: Long?,
    val locale: Locale,
    b: Boolean?,
    @JvmField var rangeMode: Boolean,
    callback: (Long?, Long?) -> Unit
) : NotebookDialog(activity, title, close, null, b, NotebookDialog.Placement.SHEET, null) {

    /**
     * True only while updateDisplay writes calendar values into the pickers.
     */
    @JvmField var updating: Boolean = false
    /**
     * Both calendars keep their date at 00:00:00.000 in the default time zone.
     */
    @JvmField val startCalendar: Calendar
    @JvmField val endCalendar: Calendar
    val startView: TextView
    val endView: TextView
    val pickers: Map<String, NumberPicker>
    /**
     * Year bounds cover at least 1900 to 2100 and widen to include the initial dates; a start in
     * 1850 gives minYear 1850. They are fixed after construction.
     */
    val minYear: Int
    val maxYear: Int

    init {
        val instance = Calendar.getInstance(locale)
        // A null start means the current time.
        instance.timeInMillis = l?.toLong() ?: System.currentTimeMillis()

        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the time is cut to
        // midnight.
        instance.set(11, 0)
        instance.set(12, 0)
        instance.set(13, 0)
        instance.set(14, 0)
        startCalendar = instance

        val instance1 =  Calendar.getInstance(locale)
        // The end falls back to the start value and then to now, so a lone start gives a one-day
        // range.
        val mills1 =  if (l1 != null) l1.toLong() else if (l != null) l.toLong() else System.currentTimeMillis()
        instance1.timeInMillis = mills1

        instance1.set(11, 0)
        instance1.set(12, 0)
        instance1.set(13, 0)
        instance1.set(14, 0)
        endCalendar = instance1

        startView = createButton(
            this, "",
            onClick = FlagToggleAction(this, 0)
        )
        endView = createButton(
            this, "",
            onClick = FlagToggleAction(this, 1)
        )
        val picker = NumberPicker(context)
        val picker1 = NumberPicker(context)
        val picker2 = NumberPicker(context)
        pickers = mapOf(Pair("year", picker), Pair("month", picker1), Pair("day", picker2))
        // Field 1 is YEAR.
        minYear = minOf(1900, startCalendar.get(1))
        maxYear = maxOf(2100, maxOf(endCalendar.get(1), startCalendar.get(1)))
        // An end before the start is moved onto the start, which keeps start <= end.
        if (endCalendar.before(startCalendar)) {
            endCalendar.timeInMillis = startCalendar.timeInMillis
        }
        val layout = LinearLayout(context)
        // Zero width with weight 1 splits the row evenly. -2 is WRAP_CONTENT.
        val params = LinearLayout.LayoutParams(0, -2, 1.0f)
        params.marginEnd = dp(8)
        layout.addView(startView, params)
        layout.addView(endView, LinearLayout.LayoutParams(0, -2, 1.0f))
        messageContainer.addView(layout)
        val layout1 = LinearLayout(context)
        layout1.gravity = Gravity.CENTER
        // Style 3 is SHORT. A pattern such as dd/MM/yy gives the order day, month, year. A format
        // that is not a SimpleDateFormat falls back to yMd.
        val dateInstance =
            DateFormat.getDateInstance(3, locale)
        val format = if (dateInstance is SimpleDateFormat) dateInstance else null
        val s1 = format?.toPattern() ?: "yMd"

        // Order the pickers the way the locale's short date pattern orders the fields
        val list = ArrayList<String>()

        for (c in s1) {
            val key : String? = when (c) {
                'y' -> "year"
                'M', 'L' -> "month"
                'd' -> "day"
                else -> {null}
            }
            if (key != null) list.add(key)
        }
        // Patterns repeat letters, as in yy, so duplicates are dropped. A field missing from the
        // pattern leaves its picker out of the layout.
        val uniqueOrder = list.distinct()
        for (s2 in uniqueOrder) {
            val picker3 = pickers.getValue(s2)
            picker3.wrapSelectorWheel = false
            // 393216 is FOCUS_BLOCK_DESCENDANTS, which keeps the picker's inner text field from
            // taking focus.
            picker3.descendantFocusability = 393216
            val context1 = context
            val s3 = this.locale.toLanguageTag()
            picker3.contentDescription =
                PaperRenderer.loadLocalizedString(context1,s2, s3)
            picker3.setTextColor(
                palette.outline
            )
            // NumberPicker.setTextSize takes pixels, so this is 20 times the display density.
            picker3.textSize = context.resources.displayMetrics.density * 20.0f
            picker3.selectionDividerHeight = 0
            picker3.setOnValueChangedListener(DatePickerListener(this, s2))
            val layout2 = LinearLayout(context)
            // 1 is VERTICAL, which puts the label above the picker.
            layout2.orientation = 1
            layout2.gravity = Gravity.CENTER
            val  s4 = this.locale.toLanguageTag()
            val view = createTextView(
                PaperRenderer.loadLocalizedString(context,s2, s4),
                palette.textSecondary,
                12.0f
            )
            view.gravity = Gravity.CENTER
            view.setPadding(0, dp(14), 0, 0)
            layout2.addView(view)
            // -1 is MATCH_PARENT. The year column gets weight 1.35 against 1 for month and day, so
            // 1.35/3.35 of the row when all three show.
            layout2.addView(picker3, LinearLayout.LayoutParams(-1, dp(200)))
            layout1.addView(
                layout2,
                LinearLayout.LayoutParams(0, -2, if (s2 == "year") 1.35f else 1f)
            )
        }
        messageContainer.addView(layout1)
        // Done and clear map to DialogConfirmAction kinds 0 and 1 with the same callback.
        addAction(this, done, clear, DialogConfirmAction(callback, this, 0), DialogConfirmAction(callback, this, 1))
        // Fills the labels and picker ranges from the initial calendars.
        updateDisplay()
    }

    fun updateDisplay() {
        updating = true
        // Style 2 is MEDIUM, a longer form than the SHORT pattern used for ordering.
        val dateInstance = DateFormat.getDateInstance(2, locale)
        val q  = startCalendar
        val s1 = dateInstance.format(q.getTime())
        val s = "$startTitle\n$s1"
        val w = startView
        w.text = s
        var r = endCalendar
        val s3 = dateInstance.format(r.getTime())
        val s2 = "$endTitle\n$s3"
        val x = endView
        x.text = s2
        val s4 = this.rangeMode
        val e = palette
        // The calendar the pickers show gets background with outline, and the other gets divider
        // with scrim. Outside range mode the start is highlighted; in range mode, the end.
        val roundedBackground = createRoundedBackground(
            if (!s4) e.background else e.divider,
            14,
            if (!s4) e.outline else e.scrim
        )
        w.background = roundedBackground
        val s5 = this.rangeMode
        x.background = createRoundedBackground(
            if (s5) e.background else e.divider,
            14,
            if (s5) e.outline else e.scrim
        )
        // Pickers edit the end date in range mode and may not go before the start date
        if (!this.rangeMode) r = q
        // Field 2, MONTH, counts from zero, hence +1 to match the 1 to 12 picker.
        val i = r.get(1)
        val i1 = r.get(2) + 1
        val i_1 = q.get(1)
        val i2 = q.get(2) + 1
        // In range mode the lower bounds follow the start date, so the end cannot come before it.
        // For a start on day 10 of month 3 and an end in the same month and year, month min is 3
        // and day min is 10. An end in month 4 resets day min to 1.
        updatePicker(
            if (this.rangeMode) i_1 else minYear,
            maxYear, i,
            "year"
        )
        updatePicker(
            if (this.rangeMode && i == i_1) i2 else 1,
            12, i1, "month"
        )
        // Field 5 is DAY_OF_MONTH. The max is that month's real length, for example 29 for a
        // leap-year February.
        updatePicker(
            if (this.rangeMode && i == i_1 && i1 == i2) q.get(5) else 1,
            r.getActualMaximum(5), r.get(5), "day"
        )
        updating = false
    }
    /**
     * displayedValues are cleared first because their length has to fit the range. minValue drops
     * to 0 before maxValue is set, so min stays below max between the two setters. The value is
     * clamped into i..i1; with bounds 3..12 a value of 1 becomes 3.
     */
    fun updatePicker(i: Int, i1: Int, i2: Int, s: String) {
        val picker =  pickers.getValue(s)
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = i1
        picker.minValue = i
        picker.value =  i2.coerceIn(i, i1)
        picker.wrapSelectorWheel = false
    }
}
