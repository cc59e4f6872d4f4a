package drawer

import android.graphics.Canvas
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarStyle

/**
 * How one kind of month cell is drawn (number only, picture, mood), chosen by CustomMonthView from
 * the style's show type. applyStyle and updateStyle run before a draw; the draw calls follow the
 * month view's hooks.
 */
interface CalendarRenderer {
    fun applyStyle(style: CalendarStyle)

    fun updateStyle()

    fun drawBlank(canvas: Canvas, x: Int, y: Int, hasScheme: Boolean)

    fun drawItem(canvas: Canvas, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean)

    fun drawDayText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean)

    fun drawSelectedBackground(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean)
}
