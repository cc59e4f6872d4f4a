/*
 * A Switch that paints its own rounded track and round thumb, centred in the view and coloured
 * from the NotebookDialog palette.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.Switch

internal class ThemeSwitch(private val theme: NotebookDialog, context: Context) : Switch(context)
{
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stock text, drawables, background and padding are removed so only onDraw's shapes show.
     */
    init
    {
        showText = false
        thumbDrawable = null
        trackDrawable = null
        background = null
        setPadding(0, 0, 0, 0)
    }
    override fun onDraw(canvas: Canvas)
    {
        val left = (width - theme.dp(38)) / 2f
        val top = (height - theme.dp(24)) / 2f
        trackPaint.color = if (isChecked) theme.palette.accent else theme.palette.scrim
        canvas.drawRoundRect(left, top, left + theme.dp(38), top + theme.dp(24), theme.dp(12).toFloat(), theme.dp(12).toFloat(), trackPaint)
        trackPaint.color = if (isChecked) theme.palette.surface else -0x1
        // The thumb's centre sits 12 dp into the track when off and 26 dp when on; -0x1 is opaque
        // white.
        canvas.drawCircle(left + theme.dp(if (isChecked) 26 else 12), height / 2f, theme.dp(9).toFloat(), trackPaint)
    }
}
