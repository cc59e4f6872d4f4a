/*
 * Draws a four-digit numeric keypad: a row of four dots shows progress, and onComplete receives
 * the entered string. The init block builds the dot row, then four rows of three buttons from a
 * fixed label list. It keeps the dots, keys and rows in lists so later calls can restyle and
 * resize them. Key clicks change password and call updateDots; updateColors restyles the keys and
 * then also calls updateDots. onMeasure picks the button size, gaps and padding from the available
 * width, using maxWidth as a height cap, before LinearLayout measures the children.
 */
package com.lp.diary.time.lock.feature.lock

import app.lock.callbacks.LayoutListener
import com.tencent.mm.opensdk.modelbiz.a_2
import app.callbacks2.Closeables
import app.util6.ArchiveUtils
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

class NumericPasswordInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Holds the typed digits, at most four. Only the click handler and clearInput change it.
     */
    private var password = ""
    private val dots = mutableListOf<View>()
    private val keys = mutableListOf<Button>()
    private val rows = mutableListOf<LinearLayout>()
    /**
     * Called each time the fourth digit is added, with the four-digit string. Its return value is
     * ignored. Backspace followed by a new digit can call it again.
     */
    var onComplete: Function1<String, Any?>? = null
    /**
     * onMeasure reads this value as a height cap in pixels, not a width. A value of 0 or less
     * means no cap.
     */
    var maxWidth = 0

    constructor(context: Context) : this(context, null)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Keeps the framework from saving or restoring this view's instance state.
        isSaveEnabled = false

        // Dot row
        val dotRow = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            // updateDots changes this row's contentDescription, and the polite live region lets
            // accessibility services announce the new digit count.
            accessibilityLiveRegion = ACCESSIBILITY_LIVE_REGION_POLITE
        }
        // One dot per allowed digit. Each dot is 18dp, with a 16dp start margin on every dot after
        // the first.
        repeat(4) {
            val dot = View(context)
            dots.add(dot)
            val lp = LayoutParams(AppUtils.dpToPx(18 as Number), AppUtils.dpToPx(18 as Number)).apply {
                if (it > 0) setMarginStart(AppUtils.dpToPx(16))
            }
            dotRow.addView(dot, lp)
        }
        addView(dotRow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = AppUtils.dpToPx(20); bottomMargin = AppUtils.dpToPx(48)
        })

        // Number grid
        val numbers = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫")
        repeat(4) { row ->
            val rowLayout = LinearLayout(context).apply {
                gravity = Gravity.CENTER
            }
            rows.add(rowLayout)
            repeat(3) { col ->
                val label = numbers[row * 3 + col]
                val key = Button(context).apply {
                    text = label
                    // Starting size only; onMeasure may replace it with a pixel size scaled to the
                    // button.
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                    includeFontPadding = false
                    isAllCaps = false
                    // The minimums and padding are cleared so the buttons can shrink to whatever
                    // size onMeasure assigns.
                    minimumWidth = 0
                    minimumHeight = 0
                    setMinWidth(0)
                    setMinHeight(0)
                    setPadding(0, 0, 0, 0)
                    gravity = Gravity.CENTER
                    stateListAnimator = null
                    // INVISIBLE, not GONE, so the empty slot still takes space and the row stays
                    // aligned.
                    if (label.isEmpty()) visibility = View.INVISIBLE
                    if (label == "⌫") contentDescription = context.getString(2131952838)
                    setOnClickListener {
                        if (label.isEmpty()) return@setOnClickListener
                        if (label == "⌫") {
                            // Backspace on empty input does nothing.
                            if (password.isNotEmpty()) { password = password.dropLast(1); updateDots() }
                        } else if (password.length < 4) {
                            password += label; updateDots()
                            // For example, with "123" typed, pressing 4 makes the input "1234",
                            // fills all four dots, then calls onComplete with "1234".
                            if (password.length == 4) { onComplete?.invoke(password) }
                        }
                    }
                }
                // Keys are stored row by row, so keys[0] is "1" and keys[11] is "⌫".
                keys.add(key)
                val lp = LayoutParams(AppUtils.dpToPx(68 as Number), AppUtils.dpToPx(68 as Number)).apply {
                    if (col > 0) marginStart = AppUtils.dpToPx(22)
                }
                rowLayout.addView(key, lp)
            }
            addView(rowLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                if (row > 0) topMargin = AppUtils.dpToPx(22)
            })
        }

        // onMeasure later replaces the bottom padding with a scaled value.
        setPadding(AppUtils.dpToPx(12), 0, AppUtils.dpToPx(12), AppUtils.dpToPx(16))

        updateColors()
    }

    /** Clears the typed digits. */
    fun clearInput() {
        // Redraws the dots and the announced count, but does not call onComplete.
        password = ""
        updateDots()
    }

    fun updateColors() {
        // Uses the ThemeTransitionManager theme when it is a ThemeColors, otherwise the
        // ThemeManager theme.
        val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()
        for (key in keys) {
            key.setTextColor(Closeables.getPrimaryColor())
            // The fill color comes from the theme's dark mode. The ripple tint below follows
            // Closeables.isNightMode instead.
            val bgColor = if (theme.isDarkMode()) 2131099982 else 2131099983
            val oval = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(context.getColor(bgColor)) }
            val isNight = Closeables.isNightMode()
            key.background = RippleDrawable(
                ColorStateList.valueOf(Color.rgb(if (isNight) 160 else 115, if (isNight) 160 else 115, if (isNight) 166 else 118)),
                oval, null
            )
        }
        // Dot colors depend on the same theme state, so they are refreshed together with the keys.
        updateDots()
    }

    fun updateDots() {
        // Dot i is filled when i < password.length. With "12" typed, dots 0 and 1 are filled and
        // dots 2 and 3 show only an outline in a theme-dependent color.
        dots.forEachIndexed { i, d ->
            d.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i < password.length) (if (Closeables.isNightMode()) Closeables.getPrimaryColor() else Color.rgb(58, 58, 60)) else Color.TRANSPARENT)
                val strokeWidth = AppUtils.dpToPx(2)
                val strokeColor = if (i < password.length) {
                    if (Closeables.isNightMode()) Closeables.getPrimaryColor() else Color.rgb(58, 58, 60)
                } else {
                    val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                        ?: ThemeManager.getCurrentTheme()
                    if (theme.isDarkMode()) Color.rgb(160, 160, 166) else Color.rgb(115, 115, 118)
                }
                setStroke(strokeWidth, strokeColor)
            }
        }
        (dots.last().parent as View).contentDescription = context.getString(2131952839, password.length)
    }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); viewTreeObserver.addOnGlobalLayoutListener(layoutListener) }
    override fun onDetachedFromWindow() { viewTreeObserver.removeOnGlobalLayoutListener(layoutListener); super.onDetachedFromWindow() }

    /**
     * A field holds the listener so that the add and remove calls use the same instance. It is set
     * during construction, before any attach.
     */
    private val layoutListener = LayoutListener(this, 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width left for the keys after horizontal padding, floored at 0.
        val access = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val maxWidth = if (access < 0) 0 else access
        val maxHeight = if (this.maxWidth > 0) this.maxWidth else Int.MAX_VALUE
        val requestedWidth = AppUtils.dpToPx(68 as Number)
        // Fits three buttons and two 22dp gaps. At density 1 with a 300px width and 12px padding
        // on each side: (276 − 44) / 3 = 77.
        val widthFit = (maxWidth - AppUtils.dpToPx(22 as Number) * 2) / 3
        val minButtonSize = AppUtils.dpToPx(48)
        val fittedButtonSize: Int = if (requestedWidth < widthFit) {
            requestedWidth
        } else {
            widthFit
        }
        // Buttons never go below 48dp at this stage.
        val intrinsicButtonSize = if (fittedButtonSize < minButtonSize) minButtonSize else fittedButtonSize
        // 102dp plus four button rows plus three 22dp gaps. Continuing the example with 68px
        // buttons: 102 + 272 + 66 = 440.
        val requestedMinHeight = AppUtils.dpToPx(102) + intrinsicButtonSize * 4 + AppUtils.dpToPx(22) * 3
        // How much the natural height exceeds the cap, or 0 if it fits. With a 400px cap the
        // overflow is 40.
        var requestedHeight: Int = if (requestedMinHeight - maxHeight < 0) {
            0
        } else {
            requestedMinHeight - maxHeight
        }
        // Overflow per 80dp, passed with bounds 0f and 1f. In the example this gives 40 / 80 =
        // 0.5.
        val compactRatio = ArchiveUtils.coerceInFloat(
            requestedHeight.toFloat() / AppUtils.dpToPx(80), 0f, 1f
        )
        // Each spacing uses scaledSize with the same ratio. At ratio 0 they stay at 22, 20, 48 and
        // 16dp.
        val rowGap = scaledSize(22, compactRatio, 10)
        val dotGap = scaledSize(20, compactRatio, 12)
        val keypadGap = scaledSize(48, compactRatio, 20)
        val bottomPadding = scaledSize(16, compactRatio, 8)
        // Vertical space used by everything except the four button rows: the 18dp dots, their
        // margins, bottom padding and three row gaps.
        val verticalChrome = dotGap + AppUtils.dpToPx(18) + keypadGap + bottomPadding + rowGap * 3
        // With no cap, the height places no limit on the button size.
        val heightFit = if (maxHeight == Int.MAX_VALUE) intrinsicButtonSize else (maxHeight - verticalChrome) / 4
        val gapWidthFit = (maxWidth - rowGap * 2) / 3
        val intermediateButtonSize = if (intrinsicButtonSize < heightFit) intrinsicButtonSize else heightFit
        // The button takes the smallest of the intrinsic size, the height fit and a width fit
        // recomputed with the scaled gap.
        val widthAwareButtonSize = if (intermediateButtonSize < gapWidthFit) intermediateButtonSize else gapWidthFit
        val buttonSize = widthAwareButtonSize
        // The 48dp floor wins over both fits.
        val effectiveButtonSize = if (buttonSize < minButtonSize) minButtonSize else buttonSize
        setPadding(paddingLeft, 0, paddingRight, bottomPadding)
        // Child 0 is the dot row, which init adds first.
        val dotLayout = getChildAt(0)
        (dotLayout.layoutParams as LayoutParams).apply {
            topMargin = dotGap
            bottomMargin = keypadGap
        }
        // forceLayout marks each changed child so the measure pass below does not reuse its cached
        // size.
        dotLayout.forceLayout()
        rows.forEachIndexed { i, col ->
            (col.layoutParams as LayoutParams).topMargin = if (i > 0) rowGap else 0
            col.forceLayout()
            for (row in 0 until 3) {
                val key = col.getChildAt(row) as Button
                (key.layoutParams as LayoutParams).apply {
                    width = effectiveButtonSize
                    height = effectiveButtonSize
                    marginStart = if (row > 0) rowGap else 0
                }
                // The text is 30dp or 44% of the button, whichever is smaller. At density 1, a
                // 68px button gives min(30, 29.92) = 29.92px.
                val textSize = Math.min(
                    AppUtils.dpToPx(30 as Number).toFloat(), effectiveButtonSize.toFloat() * 0.44f
                )
                // Sets the size only when it changes, so measuring does not keep requesting new
                // layouts.
                if (key.textSize != textSize) {
                    key.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
                key.forceLayout()
            }
        }
        // Children are now measured with the updated params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        /**
         * Returns dpToPx(minDp) plus ratio times a_2.b(minDp, dpToPx(maxReductionDp)), truncated
         * to Int. At ratio 0 it is minDp in pixels.
         */
        private fun scaledSize(minDp: Int, ratio: Float, maxReductionDp: Int): Int {
            val minimum = AppUtils.dpToPx(minDp).toFloat()
            val maximum = a_2.b(minDp, AppUtils.dpToPx(maxReductionDp)).toFloat()
            return (minimum + maximum * ratio).toInt()
        }
    }
}
