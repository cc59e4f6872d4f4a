/*
 * Draws an optional icon just before the button text and centres the icon and text together as one
 * group.
 */
package dev.obtafen.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout
import android.widget.Button

class NotebookVideoActionButton(context: Context) : Button(context) {
    var actionIcon: Drawable? = null
        set(value) {
            field = value
            // The start padding is 24dp, plus 28dp when an icon is set, to leave room for the 20dp
            // icon and its gap.
            val reservedEnd = 24 + (if (value == null) 0 else 28)
            setPaddingRelative(dpToPx(reservedEnd), 0, dpToPx(24), 0)
            invalidate()
        }

    private fun dpToPx(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val icon = actionIcon ?: return
        val lineLayout: Layout? = layout
        val textWidth = lineLayout?.let { layout ->
            (0 until layout.lineCount).maxOfOrNull { line -> layout.getLineWidth(line) }
        } ?: paint.measureText(text.toString())
        val groupWidth = textWidth + dpToPx(28)
        // With a 300px width, 100px of text and density 1, the group is 128px and the icon starts
        // at 86. Under RTL it is mirrored to 300 − 86 − 20 = 194.
        val startX = ((width - groupWidth) / 2).let { if (layoutDirection == LAYOUT_DIRECTION_RTL) width - it - dpToPx(20) else it }
        val top = (height - dpToPx(20)) / 2f
        icon.setBounds(startX.toInt(), top.toInt(), startX.toInt() + dpToPx(20), top.toInt() + dpToPx(20))
        icon.alpha = if (isEnabled) 255 else 100
        icon.draw(canvas)
    }
}
