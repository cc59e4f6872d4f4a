/*
 * Draws a calendar month cell by delegating the day number, the selected circle and the style to
 * an inner TextMonthDrawer. That drawer shares the same style, cell size and month view. This
 * class adds only the mood picture, drawn in drawSelectedBackground. drawBlank draws nothing.
 */
package app.calendar.drawer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarStyle
import com.lp.diary.time.lock.feature.calendar.custom.CustomMonthView
import kotlin.math.min

/**
 * Draws a month cell with the day's mood: the mood picture (from the calendar's mood map, keyed by
 * the day's start) in a circle above the number; a day without a mood is drawn as text only.
 */
class ImageMonthDrawer(
    context: Context,
    private val style: CalendarStyle,
    private val itemWidth: Int,
    private val itemHeight: Int,
    private val monthView: CustomMonthView
) : drawer.CalendarRenderer {

    /**
     * Receives the same style, size and month view, so text and mood picture line up in the same
     * cell.
     */
    private val text = TextMonthDrawer(style, itemWidth, itemHeight, monthView)

    /**
     * Only the text drawer's paints are styled; the mood picture has no paint of its own.
     */
    override fun applyStyle(style: CalendarStyle) {
        text.applyStyle(style)
    }

    override fun updateStyle() {
        applyStyle(style)
    }

    override fun drawBlank(canvas: Canvas, x: Int, y: Int, hasScheme: Boolean) {
    }

    override fun drawSelectedBackground(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean) {
        // Nothing is drawn for days outside the shown month, for a null canvas or calendar, or for
        // a day without an entry in the mood map.
        if (canvas == null || calendar == null || !calendar.isCurrentMonth) return
        val mood = monthView.a?.moodMap?.get(calendar.timeInMillis) ?: return
        // The picture is a square half the cell's smaller side, centred horizontally, with its top
        // at 8% of the cell height. For example, with a 100×80 cell, size is 40, left is x+30 and
        // top is y+6.4.
        val size = min(itemWidth, itemHeight) * 0.5f
        val left = x + (itemWidth - size) / 2f
        val top = y + itemHeight * 0.08f
        // A mood that is neither a Bitmap nor a Drawable is skipped silently.
        when (mood) {
            is Bitmap -> canvas.drawBitmap(mood, null, RectF(left, top, left + size, top + size), null)
            is Drawable -> {
                mood.setBounds(left.toInt(), top.toInt(), (left + size).toInt(), (top + size).toInt())
                mood.draw(canvas)
            }
        }
    }

    override fun drawDayText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        text.drawDayText(canvas, calendar, x, y, hasScheme, isSelected)
    }

    override fun drawItem(canvas: Canvas, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean) {
        text.drawItem(canvas, calendar, x, y, hasScheme)
    }
}
