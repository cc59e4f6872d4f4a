/*
 * Measures a glass alert card inside a scroll view and caps the alert's height. The two action
 * buttons share one row only when both labels fit on one line at 12 to 14sp, and the body gets
 * whatever height is left after padding and footer. The child views come from onFinishInflate, so
 * measuring needs inflation to be done first. Each pass styles the buttons, measures the footer,
 * sizes the body, then measures itself.
 */
package com.lp.diary.time.lock.feature.dialog

import android.content.Context
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class GlassAlertLayout(
    context: Context,
    attrs: AttributeSet
) : NestedScrollView(context, attrs) {
    /**
     * Set in onFinishInflate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var card: LinearLayout
    lateinit var body: NestedScrollView
    lateinit var footer: LinearLayout
    lateinit var actions: LinearLayout
    lateinit var primary: MaterialButton
    lateinit var secondary: MaterialButton

    /**
     * Height cap in pixels. The default Int.MAX_VALUE means no cap and raises the body minimum
     * from 28dp to 80dp. An unchanged value skips the relayout.
     */
    var maximumHeightPx: Int = Int.MAX_VALUE
        set(value) {
            if (field == value) {
                return
            }
            field = value
            requestLayout()
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        card = findViewById(R.id.alertCard)
        body = findViewById(R.id.alertBody)
        footer = findViewById(R.id.alertFooter)
        actions = findViewById(R.id.alertActions)
        primary = findViewById(R.id.alertPositive)
        secondary = findViewById(R.id.alertSecondary)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        val width = max(MeasureSpec.getSize(widthMeasureSpec) - card.paddingLeft - card.paddingRight, 0)
        val naturalHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            else -> {
                // Without an exact height, the fallback is the screen height less 40dp, in pixels
                // and at least 1. For example, 800dp at density 2 gives 1520px, and AT_MOST then
                // keeps the smaller of that and the offered size.
                val density = resources.displayMetrics.density
                val screenHeight = resources.configuration.screenHeightDp - 40
                val fallback = max((screenHeight * density).roundToInt(), 1)

                when (MeasureSpec.getMode(heightMeasureSpec)) {
                    MeasureSpec.AT_MOST -> min(fallback, MeasureSpec.getSize(heightMeasureSpec))
                    else -> fallback
                }
            }
        }
        val maxHeight = min(maximumHeightPx, naturalHeight)
        val density = resources.displayMetrics.density
        val hasSecondary = secondary.visibility != GONE
        // The 7dp gap sits between side-by-side buttons, or above the primary button when they
        // stack.
        val gapPx = if (hasSecondary) (7 * density).roundToInt() else 0
        // Example: 300px with a 14px gap gives two 143px columns. With no secondary button, the
        // primary can use all 300px.
        val equalColumnWidth = if (hasSecondary) {
            (width - gapPx) / 2
        } else width
        val primarySize = fitTextSize(primary, equalColumnWidth)
        // A hidden secondary button counts as fitting at 14sp, so a lone primary stays in a
        // weighted row whenever its label fits.
        val secondarySize = if (hasSecondary) fitTextSize(secondary, equalColumnWidth) else NORMAL_TEXT_SP
        val horizontalActions = primarySize != null && secondarySize != null

        actions.orientation = if (horizontalActions) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        styleButton(
            secondary,
            textSizeSp = if (horizontalActions) secondarySize else null,
            marginEndPx = if (horizontalActions) gapPx else 0,
            marginTopPx = 0
        )
        styleButton(
            primary,
            textSizeSp = if (horizontalActions) primarySize else null,
            marginEndPx = 0,
            marginTopPx = if (horizontalActions) 0 else gapPx
        )

        val contentWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        footer.measure(contentWidth, unspecified)
        val chromeHeight = card.paddingTop + card.paddingBottom + footer.measuredHeight
        val availableBodyHeight = maxHeight - chromeHeight
        val bodyMinDp = if (maximumHeightPx == Int.MAX_VALUE) 80 else 28
        val bodyMinHeight = (bodyMinDp * density).roundToInt()
        body.layoutParams.apply {
            // If at least the minimum is left, the body is pinned to its measured height under
            // that ceiling, so long content scrolls inside it. Otherwise it wraps its content and
            // the whole card scrolls.
            height = if (availableBodyHeight >= bodyMinHeight) {
                body.measure(
                    contentWidth,
                    View.MeasureSpec.makeMeasureSpec(availableBodyHeight, View.MeasureSpec.AT_MOST)
                )
                body.measuredHeight
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        // The height is exact only when the parent gave an exact height; otherwise maxHeight acts
        // as a ceiling.
        super.onMeasure(/* widthMeasureSpec = */ widthMeasureSpec,
            /* heightMeasureSpec = */
            View.MeasureSpec.makeMeasureSpec(
                maxHeight,
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                    MeasureSpec.EXACTLY
                } else {
                    MeasureSpec.AT_MOST
                }
            )
        )
    }

    /**
     * Tries 14, 13, then 12sp and returns the first size at which the label fits on one line. It
     * returns null if none fits, if padding uses up the width, or if the text has a line break.
     */
    private fun fitTextSize(button: MaterialButton, availableWidth: Int): Int? {
        val contentWidth = availableWidth - button.compoundPaddingLeft - button.compoundPaddingRight
        if (contentWidth <= 0 || '\n' in button.text) {
            return null
        }

        val measurementPaint = TextPaint(button.paint)
        return (NORMAL_TEXT_SP downTo 12).firstOrNull { textSizeSp ->
            measurementPaint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textSizeSp.toFloat(),
                resources.displayMetrics
            )
            Layout.getDesiredWidth(button.text, measurementPaint) <= contentWidth
        }
    }

    /**
     * Setters run only when a value changes, since this is called on every measure pass.
     */
    fun styleButton(
        button: MaterialButton,
        /** null gives the button a full-width row of its own. */
        textSizeSp: Int?,
        marginEndPx: Int = 0,
        marginTopPx: Int = 0
    ) {
        val shared = textSizeSp != null
        val compactTextSizeSp = textSizeSp ?: NORMAL_TEXT_SP
        val params = button.layoutParams as LinearLayout.LayoutParams
        params.width = if (shared) 0 else ViewGroup.LayoutParams.MATCH_PARENT
        params.weight = if (shared) 1f else 0f
        params.setMarginEnd(marginEndPx)
        params.topMargin = marginTopPx

        val maxButtonLines = if (shared) 1 else Int.MAX_VALUE
        if (button.maxLines != maxButtonLines) {
            button.maxLines = maxButtonLines
        }

        val textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, compactTextSizeSp.toFloat(), resources.displayMetrics)
        if (button.textSize != textSizePx) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, compactTextSizeSp.toFloat())
        }
    }

    companion object {
        private const val NORMAL_TEXT_SP = 14
    }
}
