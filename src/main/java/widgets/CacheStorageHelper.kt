package widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import kotlinx.coroutines.CancellableContinuation

/** Small builders for the views of the code-built media import dialogs (ShowMediaDialogCoroutine). */
object CacheStorageHelper {

    private fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /** A text label of [sizeSp] in [color] with the font [weight] (400 regular, 600 semibold). */
    @JvmStatic
    fun createLabel(context: Context, text: CharSequence, sizeSp: Float, color: Int, weight: Int): TextView =
        TextView(context).apply {
            this.text = text
            textSize = sizeSp
            setTextColor(color)
            typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface.create(Typeface.DEFAULT, weight.coerceIn(1, 1000), false)
            } else if (weight >= 600) {
                Typeface.DEFAULT_BOLD
            } else {
                Typeface.DEFAULT
            }
        }

    /** A filled rectangle in [color] with corners of [radiusDp]; the radius uses the system density. */
    @JvmStatic
    fun roundedRect(color: Int, radiusDp: Int): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radiusDp * android.content.res.Resources.getSystem().displayMetrics.density
    }

    /**
     * Adds a full-width button to [root]: [text] in [ink] on [fill] (0 for none), with a ripple of
     * [ink] at [rippleAlpha]. A tap runs [action] only while [continuation] still waits.
     */
    @JvmStatic
    fun addActionButton(
        root: LinearLayout,
        context: Context,
        continuation: CancellableContinuation<*>,
        text: CharSequence,
        fill: Int,
        ink: Int,
        action: () -> Any?,
        rippleAlpha: Int,
    ): TextView {
        val button = createLabel(context, text, 15f, ink, 600).apply {
            gravity = Gravity.CENTER
            minHeight = context.dp(48)
            isClickable = true
            isFocusable = true
            background = RippleDrawable(
                ColorStateList.valueOf(ColorUtils.setAlphaComponent(ink, rippleAlpha.coerceIn(0, 255))),
                roundedRect(fill, 14),
                roundedRect(-1, 14),
            )
            setOnClickListener { if (continuation.isActive) action() }
        }
        root.addView(
            button,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = context.dp(8)
            },
        )
        return button
    }
}
