/*
 * Draws a small centred dot that acts as a clickable, focusable button and sends clicks through a
 * `ClickDispatcher` built with the given callback. Its colour depends on the selected state, taken
 * from `NotebookPalette` in dark mode or from fixed colours in light mode.
 */
package app.notebook.ui

import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.view.ContextThemeWrapper
import android.view.View
import app.ui.clicks.ClickDispatcher

class SelectionDotView(
    context: ContextThemeWrapper,
    description: String?,
    callback: DateRangeCallback?
) : View(context) {

    /**
     * Night mode is read once, at construction, so the view keeps its colours until it is
     * recreated.
     */
    private val palette = NotebookPalette((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        contentDescription = description
        isClickable = true
        isFocusable = true
        setOnClickListener(ClickDispatcher(6, callback))
    }

    /**
     * Accessibility services announce the dot as a button.
     */
    override fun getAccessibilityClassName(): CharSequence = "android.widget.Button"

    override fun onDraw(canvas: Canvas) {
        paint.color = if (isSelected) {
            if (palette.dark) palette.textPrimary else 0xFF2C2B29.toInt()
        } else {
            if (palette.dark) palette.hint else 0xFFD4D2CA.toInt()
        }

        // The radius is 2.5dp, for example 7.5px at density 3, whatever the view's size.
        canvas.drawCircle(
            width / 2f,
            height / 2f,
            2.5f * resources.displayMetrics.density,
            paint
        )
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Invalidating makes `onDraw` run again with the colour for the new state.
        invalidate()
    }
}
