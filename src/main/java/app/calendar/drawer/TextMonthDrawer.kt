package app.calendar.drawer

import android.graphics.Canvas
import android.graphics.Paint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarStyle
import com.lp.diary.time.lock.feature.calendar.custom.CustomMonthView
import drawer.CalendarRenderer
import kotlin.math.min

/**
 * Draws a month cell as its number only: a filled circle in the accent colour behind the selected
 * day, a dot under a marked day, and the number in the colour of its kind (selected, today,
 * marked, this month, other month).
 */
class TextMonthDrawer(
    private val style: CalendarStyle,
    private val itemWidth: Int,
    private val itemHeight: Int,
    private val monthView: CustomMonthView
) : CalendarRenderer {

    private val dotPaint = Paint().apply {
        isAntiAlias = true
        this.style = Paint.Style.FILL
    }

    override fun applyStyle(style: CalendarStyle) {
        monthView.b.color = style.d
        monthView.c.color = style.e
        monthView.k.color = style.g
        monthView.l.color = style.h
        monthView.i.color = style.f
        dotPaint.color = style.b
    }

    override fun updateStyle() {
        applyStyle(style)
    }

    override fun drawBlank(canvas: Canvas, x: Int, y: Int, hasScheme: Boolean) {
    }

    override fun drawSelectedBackground(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean) {
        if (calendar == null || !hasScheme) return
        // A small dot under the number marks a day with entries.
        canvas?.drawCircle(x + itemWidth / 2f, y + itemHeight * 0.85f, min(itemWidth, itemHeight) / 20f, dotPaint)
    }

    override fun drawDayText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val paint = when {
            isSelected -> monthView.k
            calendar.isCurrentDay -> monthView.l
            calendar.isCurrentMonth -> monthView.b
            else -> monthView.c
        }
        canvas.drawText(calendar.day.toString(), x + itemWidth / 2f, y + monthView.r.toFloat(), paint)
    }

    override fun drawItem(canvas: Canvas, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean) {
        canvas.drawCircle(x + itemWidth / 2f, y + itemHeight / 2f, min(itemWidth, itemHeight) * 0.4f, monthView.i)
    }
}
