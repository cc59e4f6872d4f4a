/*
 * Draws a round icon button: an optional filled circle behind a centered icon, with variants for
 * pressed, dark and disabled. The icon is loaded and tinted once, at construction.
 */
package app.notebook.ui

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import app.dispatch4.AppUtils
import app.imageutils.setDebouncedClickListener

class CircleButtonView(
    activity: Activity,
    iconName: String,
    label: String,
    isDark: Boolean,
    onClick: () -> Unit,
    private val buttonSize: Int = 24,
    private val filled: Boolean = false,
    debounced: Boolean = true
) : View(activity) {
    private val colors = NotebookPalette(isDark)
    private val icon = AppUtils.loadIconDrawable(
        /* activity = */ activity,
        /* name = */ iconName,
        /* sizeDp = */ buttonSize,
        /* color = */ if (isDark) colors.textPrimary else Color.rgb(44, 43, 41)
    )
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        contentDescription = label
        isClickable = true
        isFocusable = true
        setDebouncedClickListener(debounced) { onClick() }
    }

    /**
     * onDraw reads the pressed state, so a redraw is requested whenever the drawable state
     * changes.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Unfilled buttons show a circle only while pressed, and the pressed colors take priority
        // over the filled ones.
        if (filled || isPressed) {
            paint.color = when {
                isPressed && colors.dark -> colors.accent
                isPressed -> 0xFFEEEEE9.toInt()
                colors.dark -> colors.divider
                else -> 0xFFF6F6F3.toInt()
            }
            // The radius is a fixed 22 dp whatever the view size, for example 44 px at density 2.
            canvas.drawCircle(
                /* cx = */ width / 2f,
                /* cy = */ height / 2f,
                /* radius = */ 22f * resources.displayMetrics.density,
                /* paint = */ paint
            )
        }
        // Centers the icon: with buttonSize 24 at density 2 the icon is 48 px, so in an 88 px wide
        // view left is 20.
        val size = (buttonSize * resources.displayMetrics.density).toInt()
        val left = (width - size) / 2
        val top = (height - size) / 2
        icon.setBounds(left, top, left + size, top + size)
        // Disabled buttons draw the icon at about a third of full opacity.
        icon.alpha = if (isEnabled) 255 else 90
        icon.draw(canvas)
    }

    override fun getAccessibilityClassName(): CharSequence = "android.widget.Button"
}
