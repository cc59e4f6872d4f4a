/*
 * Draws a round-cornerless icon button entirely in onDraw on a 48-unit grid that is scaled and
 * centred into the view's smaller side. Fill and stroke colours are picked each draw from the
 * pressed and enabled state and from the dark or light palette built at construction. The icon
 * string selects one of several line drawings. Clicks go through setDebouncedClickListener, which
 * gets the debounce flag and debouncer passed to the constructor.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import androidx.work.impl.model.e_2
import app.imageutils.setDebouncedClickListener
import kotlin.math.min

class ActionButton(
    context: Context,
    val icon: String,
    label: String,
    private val circular: Boolean = true,
    debounce: Boolean = true,
    debouncer: e_2 = e_2(3),
    dark: Boolean,
    click: () -> Unit,
) : View(context) {
    /** A button drawn in the default shape ([circular] null) or the given one. */
    constructor(context: Context, icon: String, label: String, circular: Boolean?, dark: Boolean, click: () -> Unit) :
        this(context, icon, label, circular ?: true, dark = dark, click = click)

    private val palette = NotebookPalette(dark)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        contentDescription = label
        isClickable = true
        isFocusable = true
        setDebouncedClickListener(debounce, debouncer) { click() }
    }

    override fun onDraw(canvas: Canvas) {
        // Uniform scale, so the icon never stretches: a 96x144 view gives scale 2 and a vertical
        // offset of (144-96)/2 = 24.
        val scale = min(width, height) / 48f
        // Paired with the restore at the end so the translate and scale do not leak into later
        // drawing on this canvas.
        canvas.save()
        canvas.translate((width - 48 * scale) / 2f, (height - 48 * scale) / 2f)
        canvas.scale(scale, scale)
        // The background disc is only drawn for circular buttons; otherwise just the icon strokes
        // appear.
        if (circular) {
            paint.color = when {
                isPressed && palette.dark -> palette.accentColor
                isPressed -> Color.rgb(228, 228, 228)
                palette.dark -> palette.dividerColor
                else -> Color.rgb(247, 247, 247)
            }
            paint.style = Paint.Style.FILL
            canvas.drawCircle(24f, 24f, 24f, paint)
        }
        paint.color = when {
            !isEnabled && palette.dark -> palette.secondaryTextColor
            !isEnabled -> Color.LTGRAY
            palette.dark -> palette.textColor
            else -> Color.rgb(42, 42, 42)
        }
        paint.strokeWidth = 1.7f
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
        when (icon) {
            "plus" -> {
                canvas.drawLine(16f, 24f, 32f, 24f, paint)
                canvas.drawLine(24f, 16f, 24f, 32f, paint)
            }
            "back" -> {
                canvas.drawLine(15f, 24f, 33f, 24f, paint)
                canvas.drawLine(15f, 24f, 23f, 16f, paint)
                canvas.drawLine(15f, 24f, 23f, 32f, paint)
            }
            "x" -> {
                canvas.drawLine(18f, 18f, 30f, 30f, paint)
                canvas.drawLine(18f, 30f, 30f, 18f, paint)
            }
            "check" -> {
                val path = Path().apply {
                    moveTo(16f, 24f)
                    lineTo(22f, 30f)
                    lineTo(33f, 18f)
                }
                canvas.drawPath(path, paint)
            }
            "previous", "next" -> {
                // "previous" gives tip x 20 and arm x 28, so the chevron points left; "next"
                // mirrors it to tip 28 and arm 20.
                val forward = if (icon == "previous") 1f else -1f
                val x = 24f + forward * 4f
                val leftX = 24f - forward * 4f
                canvas.drawLine(leftX, 24f, x, 16f, paint)
                canvas.drawLine(leftX, 24f, x, 32f, paint)
            }
            else -> {
                // Any unrecognised icon name draws three filled dots, so a wrong name still shows
                // something.
                paint.style = Paint.Style.FILL
                listOf(16f, 24f, 32f).forEach { canvas.drawCircle(it, 24f, 1.8f, paint) }
            }
        }
        canvas.restore()
    }
}
