/*
 * Builds the whole card once in the constructor and keeps the title and detail views as fields so
 * callers can change their text later. At measure time it narrows the parent's width spec before
 * LinearLayout measures the children.
 */
package app.teltador

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The content of the import progress dialog: a spinner, the title and a detail line (the item
 * counter), on a rounded card no wider than [maxWidth].
 */
class TeltaDorItemView(
    context: Context,
    val titleRes: Int,
    colors: PreviewColors,
    private val maxWidth: Int,
) : LinearLayout(context) {

    val titleView: TextView
    /**
     * Starts GONE, so it takes no space until a caller sets text and makes it visible.
     */
    val detailView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Each size below is in dp scaled by density. At density 2.5, the padding is 50 px and the
        // spinner is 100 px square.
        val density = resources.displayMetrics.density
        val padding = (20 * density).toInt()
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(colors.progressBackground)
            cornerRadius = 16 * density
            // coerceAtLeast keeps the border at least 1 px where density truncates to 0, for
            // example at density 0.75.
            setStroke(density.toInt().coerceAtLeast(1), colors.divider)
        }
        addView(ProgressBar(context).apply {
            isIndeterminate = true
            indeterminateTintList = ColorStateList.valueOf(colors.progressForeground)
            progressBackgroundTintList = ColorStateList.valueOf(colors.progressTrack)
        }, LayoutParams((40 * density).toInt(), (40 * density).toInt()))
        titleView = TextView(context).apply {
            setText(titleRes)
            setTextColor(colors.progressForeground)
            textSize = 15f
            gravity = Gravity.CENTER
            setPadding(0, (12 * density).toInt(), 0, 0)
        }
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        detailView = TextView(context).apply {
            setTextColor(colors.progressSecondary)
            textSize = 13f
            gravity = Gravity.CENTER
            visibility = GONE
        }
        addView(detailView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        contentDescription = context.getString(titleRes)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        // With maxWidth 300 and an exact width of 1080, the spec becomes AT_MOST 300. A maxWidth
        // of 0, or one at least the parent's size, keeps the parent's spec. An UNSPECIFIED spec
        // always becomes AT_MOST maxWidth.
        val limited = if (maxWidth in 1 until size || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            MeasureSpec.makeMeasureSpec(maxWidth.coerceAtLeast(0), MeasureSpec.AT_MOST)
        } else {
            widthMeasureSpec
        }
        super.onMeasure(limited, heightMeasureSpec)
    }
}
