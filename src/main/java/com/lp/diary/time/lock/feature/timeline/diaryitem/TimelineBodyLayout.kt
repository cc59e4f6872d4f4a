/*
 * Shows a diary entry's text in a vertical layout and adds a "read more" row beneath it when the
 * entry is collapsed and longer than it can show. bindText sets the text, line limit and
 * visibility and resets the cached measurement state. onMeasure then lays the text out off-screen
 * to decide whether the row should appear. The truncated and overflowing flags and the last
 * measured width are shared between the two, so bindText must run before the next measure pass for
 * a new entry.
 */
package com.lp.diary.time.lock.feature.timeline.diaryitem

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lp.diary.time.lock.R
import app.util7.AppUtils.Companion.truncateToCodePoints
import app.util5.AppUtils.Companion.dpToPx

class TimelineBodyLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * A line limit of exactly COLLAPSED_MAX_LINES is what marks the collapsed mode. In that mode,
     * text longer than MAX_TEXT_LENGTH code points is shortened.
     */
    companion object {
        const val MAX_TEXT_LENGTH = 3000
        const val COLLAPSED_MAX_LINES = 60
    }

    /**
     * Found in onFinishInflate, so bindText or a measure pass before inflation finishes throws on
     * this lateinit property.
     */
    lateinit var body: TextView
        private set

    /**
     * True only when the text was cut for length in collapsed mode. The row is then shown without
     * a layout check.
     */
    var truncated = false
        private set

    /**
     * Set by onMeasure when the laid-out text needs more than COLLAPSED_MAX_LINES lines at the
     * current width.
     */
    private var overflowing = false

    val readMore = LinearLayout(context).apply {
        id = R.id.timeline_diary_read_more
        orientation = HORIZONTAL
        gravity = android.view.Gravity.CENTER_VERTICAL
        // Keeps the row at least 44 dp tall, although its label is only 20 dp high.
        minimumHeight = dpToPx(44)
        isClickable = true
        isFocusable = true
        contentDescription = context.getString(R.string.timeline_read_more)
    }

    private val readMoreLabel = TextView(context).apply {
        setText(R.string.timeline_read_more)
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 13f)
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        includeFontPadding = false
        gravity = android.view.Gravity.CENTER_VERTICAL
    }

    private val readMoreIcon = ImageView(context).apply {
        setImageResource(R.drawable.ic_chevron_right)
    }

    /**
     * The text width of the last overflow check. -1 forces a new check after bindText.
     */
    private var lastMeasuredWidth = -1

    init {
        orientation = VERTICAL
        readMore.addView(
            readMoreLabel,
            LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(20)),
        )
        readMore.addView(
            readMoreIcon,
            LayoutParams(dpToPx(16), dpToPx(16)).apply {
                marginStart = dpToPx(4)
            },
        )
        readMore.visibility = GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        body = findViewById(R.id.timeline_diary_text)
        // Added after inflation, so the row comes after every inflated child, including the body.
        addView(readMore, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindText(maxLines: Int, source: String) {
        val collapsed = maxLines == COLLAPSED_MAX_LINES
        // The result carries the text cut to MAX_TEXT_LENGTH code points and a flag telling
        // whether anything was cut.
        val preTruncated = truncateToCodePoints(MAX_TEXT_LENGTH, source)
        truncated = collapsed && preTruncated.truncated
        lastMeasuredWidth = -1
        overflowing = false

        body.text = if (truncated) {
            // A 5000 code point entry in collapsed mode shows its first 2999 code points plus "…",
            // which stays within the 3000 limit.
            truncateToCodePoints(MAX_TEXT_LENGTH - 1, source).value + "…"
        } else {
            preTruncated.value
        }
        // A maxLines of 0 still yields a limit of 1 here. The body is hidden on the line below in
        // that case.
        body.maxLines = maxLines.coerceAtLeast(1)
        body.ellipsize = if (collapsed) TextUtils.TruncateAt.END else null
        body.visibility = if (source.isNotEmpty() && maxLines > 0) View.VISIBLE else View.GONE
        // The whole layout follows the body, so an empty entry takes no space.
        visibility = body.visibility

        // Hidden until onMeasure has decided, so a row from the previous entry does not flash.
        readMore.visibility = GONE
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Subtracts this layout's padding and the body's padding, so the layout width matches the
        // space the TextView wraps its text in.
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val textWidth = width - body.paddingLeft - body.paddingRight

        val collapsed = body.maxLines == COLLAPSED_MAX_LINES && body.visibility == VISIBLE
        // Lay the text out once per width to find out whether it exceeds the collapsed line limit.
        if (collapsed && !truncated && textWidth > 0 && textWidth != lastMeasuredWidth) {
            lastMeasuredWidth = textWidth
            // Built with the body's paint, spacing, direction, break and hyphenation settings, so
            // the line count matches what the TextView would produce. The cap of
            // COLLAPSED_MAX_LINES + 1 stops the layout as soon as overflow is proven. For example,
            // text that would wrap to 75 lines gives 61 lines, which makes overflowing true.
            val layout = StaticLayout.Builder.obtain(
                body.text,
                0,
                body.text.length,
                body.paint,
                textWidth,
            ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(body.includeFontPadding)
                .setLineSpacing(body.lineSpacingExtra, body.lineSpacingMultiplier)
                .setTextDirection(body.textDirectionHeuristic)
                .setBreakStrategy(body.breakStrategy)
                .setHyphenationFrequency(body.hyphenationFrequency)
                .setMaxLines(COLLAPSED_MAX_LINES + 1)
                .build()
            overflowing = layout.lineCount > COLLAPSED_MAX_LINES
        }

        // Set before super.onMeasure, so the LinearLayout measures the row in its new state.
        readMore.visibility = if (collapsed && (truncated || overflowing)) VISIBLE else GONE
        // The label, icon and alpha are copied on every pass, so the row follows the body's
        // current color and fade.
        readMoreLabel.setTextColor(body.currentTextColor)
        readMoreIcon.imageTintList = ColorStateList.valueOf(body.currentTextColor)
        readMore.alpha = body.alpha
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
