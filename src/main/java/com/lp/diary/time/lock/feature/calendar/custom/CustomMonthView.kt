/*
 * Picks a CalendarRenderer that matches the config's u show type and hands each drawing callback
 * (k, n, m, l) on to it. h rebuilds the renderer only when the config instance, q, p or u differ
 * from the cached values, and it calls updateStyle on every call. Until h has set a renderer, the
 * null-safe calls mean the draw callbacks draw nothing.
 */
package com.lp.diary.time.lock.feature.calendar.custom

import android.content.Context
import android.graphics.Canvas
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.ItemShowType
import com.haibin.calendarview.MonthView
import drawer.CalendarRenderer
import app.calendar.drawer.ImageMonthDrawer
import app.calendar.drawer.PicMonthItemDrawer
import app.calendar.drawer.TextMonthDrawer
import com.haibin.calendarview.CalendarStyle

class CustomMonthView(context: Context) : MonthView(context) {

    private var renderer: CalendarRenderer? = null

    /**
     * These fields cache the inputs the current renderer was built from. The config is compared by
     * identity, so a new but equal config object still forces a rebuild.
     */
    private var lastShowConfig: CalendarStyle? = null
    private var lastItemWidth: Int = 0
    private var lastItemHeight: Int = 0
    private var lastShowType: ItemShowType? = null

    override fun h() {
        showConfig?.let { config ->
            // Rebuild the renderer only when the config, item size or show type changed
            if (lastShowConfig !== config
                || lastItemWidth != q
                || lastItemHeight != p
                || lastShowType != config.u
            ) {
                lastShowConfig = config
                lastItemWidth = q
                lastItemHeight = p
                lastShowType = config.u

                // For an unmatched show type, the previous renderer is kept while the cache
                // records the new type, so no rebuild is retried until another input changes.
                renderer = when (config.u) {
                    ItemShowType.NORMAL -> {
                        TextMonthDrawer(
                            config, q, p, this
                        )
                    }
                    ItemShowType.PICTURE -> {
                        PicMonthItemDrawer(
                            context, config, q, p, this
                        )
                    }
                    ItemShowType.MOOD -> {
                        ImageMonthDrawer(
                            context, config, q, p, this
                        )
                    }
                    else -> renderer
                }

                // applyStyle runs once per rebuild, while updateStyle below runs on every h call.
                renderer?.applyStyle(config)
            }
        }
        renderer?.updateStyle()
    }

    override fun k(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean) {
        renderer?.drawBlank(canvas, x, y, hasScheme)
    }

    override fun n(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean) {
        renderer?.drawItem(canvas, calendar, x, y, hasScheme)
    }

    override fun m(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        renderer?.drawDayText(canvas, calendar, x, y, hasScheme, isSelected)
    }

    /**
     * Unlike the other draw callbacks, canvas and calendar are nullable here and are passed on
     * unchanged.
     */
    override fun l(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean) {
        renderer?.drawSelectedBackground(canvas, calendar, x, y, hasScheme)
    }
}
