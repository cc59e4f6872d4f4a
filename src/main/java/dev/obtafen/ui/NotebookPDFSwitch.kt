/*
 * Draws a switch by hand in place of the stock thumb, track and button drawables, which the init
 * block clears. onDraw paints a 51×30dp rounded track centred in the view, then a 12.5dp thumb.
 * The track colour depends on the checked state and on dark mode, and the thumb sits at the end
 * matching the state.
 */
package dev.obtafen.ui

import app.notebook.ui.NotebookPalette

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.Switch

class NotebookPDFSwitch(context: Context) : Switch(context) {
    /**
     * The night-mode check runs once at construction, so a later configuration change is picked up
     * only by a new view.
     */
    private val palette =
        NotebookPalette((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        showText = false
        thumbDrawable = null
        trackDrawable = null
        buttonDrawable = null
        background = null
        setPadding(0, 0, 0, 0)
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val density = resources.displayMetrics.density

        val trackWidth = 51f * density
        val trackHeight = 30f * density
        val left = (width - trackWidth) / 2f
        val top = (height - trackHeight) / 2f

        paint.color = if (isChecked) {
            if (palette.isDark) palette.accent else 0xFF2C2B29.toInt()
        } else {
            if (palette.isDark) palette.chrome else 0xFFDEDED6.toInt()
        }
        canvas.drawRoundRect(left, top, left + trackWidth, top + trackHeight, 15f * density, 15f * density, paint)

        // Under RTL the thumb's ends swap, so checked in RTL draws at the start like unchecked in
        // LTR.
        val rtlChecked = isChecked != (layoutDirection == View.LAYOUT_DIRECTION_RTL)
        paint.color = palette.thumb
        // The centres at 15.5dp and 35.5dp leave a 3dp gap to each track edge. For example, 35.5 +
        // 12.5 = 48, which is 3dp short of 51. Vertically the gap is 2.5dp.
        canvas.drawCircle(left + (if (rtlChecked) 35.5f else 15.5f) * density, height / 2f, density * 12.5f, paint)
    }
}

/** The switch's names for the palette: dark mode, the unchecked track in dark mode, the thumb. */
private val NotebookPalette.isDark: Boolean get() = dark
private val NotebookPalette.chrome: Int get() = divider
/** The thumb stays light on either track: white in light mode, the light text colour in dark mode. */
private val NotebookPalette.thumb: Int get() = if (dark) textPrimary else -1
