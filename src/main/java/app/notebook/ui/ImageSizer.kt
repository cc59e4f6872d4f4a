package app.notebook.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

/**
 * Sizes and plain widgets of the notebook PDF export dialog: dp conversion, text views, labels and
 * rounded backgrounds in the dialog's light or dark palette.
 */
class ImageSizer(val context: Context, dark: Boolean) {
    /** The colours the export dialog and its preview panel draw with. */
    class Palette(
        val isDark: Boolean,
        val inkColor: Int,
        val mutedColor: Int,
        val accentColor: Int,
        val trackColor: Int,
        val progressColor: Int,
        val backgroundColor: Int,
    )

    val palette = if (dark) {
        Palette(true, 0xfff2efe8.toInt(), 0xffa8a398.toInt(), 0xffd8c08e.toInt(), 0xff3a3833.toInt(), 0xffd8c08e.toInt(), 0xff1f1e1b.toInt())
    } else {
        Palette(false, 0xff2b2924.toInt(), 0xff7a756b.toInt(), 0xff86734f.toInt(), 0xffe8e7e1.toInt(), 0xffb09a70.toInt(), 0xfffbf9f4.toInt())
    }

    /** Fill of the success mark and other filled badges. */
    val fillColor: Int get() = palette.accentColor

    fun dpToPx(dp: Number): Int = (dp.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dp(value: Number): Int = dpToPx(value)

    fun createTextView(text: String = "", size: Float = 14f, muted: Boolean = false): TextView = TextView(context).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        setTextColor(if (muted) palette.mutedColor else palette.inkColor)
        gravity = Gravity.CENTER
    }

    fun createLabel(text: String, size: Float, bold: Boolean = false): TextView = createTextView(text, size).apply {
        if (bold) typeface = Typeface.DEFAULT_BOLD
    }

    fun createRoundedBackground(color: Int, radiusDp: Int): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dpToPx(radiusDp).toFloat()
    }
}
