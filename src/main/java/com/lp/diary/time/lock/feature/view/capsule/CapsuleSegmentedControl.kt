/*
 * Draws a capsule-shaped selector with one segment per title. A rounded gray track is painted in
 * onDraw, one text child per title sits side by side, and a white rounded indicator view slides
 * under the selected title. Clicking a title sets selectedIndex, which recolours the texts and
 * animates the indicator. onMeasure sizes the control from the titles' text widths. onLayout
 * splits the inner width evenly and, when the bounds change, reapplies text sizing and snaps the
 * indicator into place. The single animator field is cancelled before each new slide and on
 * detach.
 */
package com.lp.diary.time.lock.feature.view.capsule

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import app.util5.AppUtils
import kotlin.math.max
import kotlin.math.min

/**
 * Child index 0 is indicatorView, added in init before any title view; the title views follow in
 * title order.
 */
internal class CapsuleSegmentedControl(
    context: Context
) : ViewGroup(context) {

    /**
     * Holds only the title views, kept apart from the other children so they can be replaced
     * without touching indicatorView.
     */
    private val buttonViews = ArrayList<AppCompatTextView>()

    private val indicatorView = View(context)
    /**
     * Cleared only on cancel, so after a normal end it still references the finished animator.
     */
    var indicatorAnimator: ValueAnimator? = null
    private val animationDuration = 300L

    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorRect = RectF()

    val forceWidthConstraints get() = false
    val minWidth get() : Int? = null
    val maxWidth get() : Int? = null
    /**
     * Passing 0 to Typeface.defaultFromStyle gives Typeface.NORMAL.
     */
    val fontWeight get() = 0

    val segmentHeight = AppUtils.dpToPx(40)
    val cornerRadius = 20f
    val segmentBackgroundColor = Color.LTGRAY
    val selectedBackgroundColor = Color.WHITE
    val selectedTextColor = Color.BLACK
    val unselectedTextColor = Color.GRAY
    /**
     * Being a getter, this list is rebuilt on every read; init reads it once.
     */
    private val defaultTitles get() = listOf(f.k(R.string.capsule_segment_sealed), f.k(R.string.capsule_segment_opened))
    val fontSize = 16f
    val enableAutoFontSizing = true
    val minimumFontScale = 0.3f
    /**
     * Through horizontalPadding, this is both the outer inset of the whole control and the gap
     * between a title view and the indicator.
     */
    val indicatorPadding = AppUtils.dpToPx(1.5)
    val buttonContentPadding = AppUtils.dpToPx(20)
    private val horizontalPadding get() = indicatorPadding
    private val buttonPadding get() = buttonContentPadding

    var selectedIndex = 0
        set(value) {
            // An assignment equal to the current index, or greater than or equal to the title
            // count, is ignored, so no animation starts.
            if (value != field && value < segmentTitles.size) {
                field = value
                updateIndicator(animated = true)
            }
        }

    var segmentTitles: List<String> = emptyList()
        /**
         * Only init in this class assigns the titles.
         */
        private set(value) {
            // toList copies the list, so later changes to the caller's list do not alter the
            // titles.
            field = value.toList()

            // Only the previous title views are removed; indicatorView stays as a child.
            buttonViews.forEach { removeView(it) }
            buttonViews.clear()

            segmentTitles.forEachIndexed { index, s ->
                AppCompatTextView(context).apply {
                    text = s
                    setGravity(Gravity.CENTER)
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    maxLines = 1
                    setPadding(buttonPadding, 0, buttonPadding, 0)
                    isClickable = true
                    isFocusable = true
                    background = null
                    // These params are not used for sizing; onMeasure gives each child an exact
                    // width and height.
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    includeFontPadding = false
                    setLineSpacing(0f, 1f)
                    // The click goes through selectedIndex, so the setter's range check,
                    // recolouring and animation all apply.
                    AppUtils.setDebouncedClickListener(this, 500L) {
                        selectedIndex = index
                    }
                }.let { view ->
                    buttonViews.add(view)
                    addView(view)
                }
            }

            updateTextColors()
            applyTextStyle()
            // Re-runs onMeasure, which sizes the control from the new titles.
            requestLayout()
        }

    private fun applyTextStyle() {
        val typeface = Typeface.defaultFromStyle(fontWeight)

        buttonViews.forEach {
            val targetSize = fontSize

            it.typeface = typeface
            if (enableAutoFontSizing) {
                // Platform auto-size is turned off in both branches, so only the manual scaling
                // below changes the size.
                it.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize)
                // Posted so the width is measured first; before any layout, width is 0 and the
                // availableWidth > 0 guard skips scaling.
                it.post {
                    // 文字超出可用宽度时按比例缩小，最小不低于 minimumFontScale
                    val availableWidth = it.width - it.paddingLeft - it.paddingRight
                    val textWidth = it.paint.measureText(it.text.toString())
                    if (availableWidth > 0 && textWidth > availableWidth) {
                        // Example: 100 px available and text 160 px wide gives scale 0.625, so 16
                        // px becomes 10 px; a far longer text stops at 0.3, which is 4.8 px.
                        val scale = max(availableWidth / textWidth, minimumFontScale)
                        it.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize * scale)
                    }
                }
            } else {
                it.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize)
            }
        }
    }

    private fun updateTextColors() {
        buttonViews.forEachIndexed { index, textView ->
            textView.setTextColor(
                if (index == selectedIndex) selectedTextColor else unselectedTextColor
            )
        }
    }

    private fun updateIndicator(animated: Boolean) {
        updateTextColors()

        // An empty or out-of-range selection gives an empty Rect, which collapses the indicator to
        // zero size at the top-left.
        val targetRect = if (selectedIndex >= buttonViews.size || buttonViews.isEmpty()) {
            Rect()
        } else {
            val targetView = buttonViews[selectedIndex]
            // Insets the selected child's frame by indicatorPadding on each side; a child spanning
            // 2..150 × 2..58 with 3 px padding gives 5..147 × 5..55.
            Rect(
                targetView.left + indicatorPadding,
                targetView.top + indicatorPadding,
                targetView.right - indicatorPadding,
                targetView.bottom - indicatorPadding
            )
        }

        indicatorView.apply {
            if (animated) {
                // 动画更新位置
                indicatorAnimator?.cancel()

                // Start bounds are read once, so a new slide begins wherever a cancelled one left
                // the view.
                val startLeft = left
                val startTop = top
                val startRight = right
                val startBottom = bottom

                val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = animationDuration
                    interpolator = DecelerateInterpolator()
                    addUpdateListener { animator ->
                        val fraction = animator.animatedValue as Float
                        // Each edge moves by the decelerated fraction; start 10, target 110 and
                        // fraction 0.5 give 60, and toInt truncates.
                        val l = startLeft + ((targetRect.left - startLeft) * fraction).toInt()
                        val t = startTop + ((targetRect.top - startTop) * fraction).toInt()
                        val r = startRight + ((targetRect.right - startRight) * fraction).toInt()
                        val b = startBottom + ((targetRect.bottom - startBottom) * fraction).toInt()

                        // onLayout never positions indicatorView, so this call and the
                        // non-animated branch are its only placements.
                        layout(l, t, r, b)
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        // Only cancellation clears the field; calling cancel() later on a finished
                        // animator does nothing.
                        override fun onAnimationCancel(animation: Animator) {
                            indicatorAnimator = null
                        }
                    })
                }
                animator.start()
                indicatorAnimator = animator

            } else {
                // 位置
                layout(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running slide so its update listener no longer calls layout after detach.
        indicatorAnimator?.cancel()
        indicatorAnimator = null
    }

    init {
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the track.
        setWillNotDraw(false)

        val indicatorDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(selectedBackgroundColor)
            cornerRadius = this@CapsuleSegmentedControl.cornerRadius
        }
        indicatorView.apply {
            elevation = 0f
            background = indicatorDrawable
            // Added before any title view, so it is drawn beneath the texts.
            addView(this)
        }

        setClickable(true)
        setFocusable(true)

        // Goes through the private setter, which builds the default title views.
        segmentTitles = defaultTitles
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The track fills the whole view; children, including the white indicator, are drawn after
        // onDraw and so sit on top.
        indicatorRect.set(0f, 0f, width.toFloat(), height.toFloat())
        indicatorPaint.color = segmentBackgroundColor
        canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, indicatorPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sum of each title's text width plus both button paddings, plus the inset on both sides,
        // but at least 60 dp per title. Example: texts of 50 and 70 px with 40 px padding and 3 px
        // inset give 130 + 150 + 6 = 286 px.
        val intrinsicWidth = run {
            if (segmentTitles.isEmpty()) return@run 0

            val paint = TextPaint().apply {
                textSize = fontSize
                typeface = Typeface.defaultFromStyle(fontWeight)
                isAntiAlias = true
            }

            // Each term is truncated by toInt before the sum.
            val textWidthSum = segmentTitles.sumOf {
                (paint.measureText(it) + buttonPadding * 2).toInt()
            }

            val minSegmentWidth = AppUtils.dpToPx(60)
            val minScrollWidth = minSegmentWidth * segmentTitles.size

            max(textWidthSum + horizontalPadding * 2, minScrollWidth)
        }

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val desiredWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            // AT_MOST caps the intrinsic width at the parent's limit; UNSPECIFIED uses it
            // unchanged.
            MeasureSpec.AT_MOST -> min(intrinsicWidth, widthSize)
            else -> intrinsicWidth
        }

        // 高度
        val desiredHeight = run {
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)

            when (heightMode) {
                // 具体数值
                MeasureSpec.EXACTLY -> heightSize
                // Falls back to the 40 dp segmentHeight unless the parent fixes the height
                // exactly.
                MeasureSpec.AT_MOST -> min(segmentHeight, heightSize)
                else -> segmentHeight
            }
        }

        setMeasuredDimension(desiredWidth, desiredHeight)

        if (buttonViews.isNotEmpty()) {
            val availableWidth = desiredWidth - horizontalPadding * 2
            // The horizontal inset is used for top and bottom as well, matching onLayout.
            val availableHeight = desiredHeight - horizontalPadding * 2

            // Integer division; for example, 281 px over 2 buttons gives 140 each and leaves 1 px
            // empty on the right.
            val buttonWidth = availableWidth / buttonViews.size
            val buttonWidthSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY)
            val buttonHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY)

            buttonViews.forEach { button ->
                button.measure(buttonWidthSpec, buttonHeightSpec)
            }
        }

        // One button slot minus the inset on both sides, matching the Rect built in
        // updateIndicator; the later layout call sets the actual bounds.
        val indicatorWidth = if (buttonViews.isEmpty()) 0 else {
            ((desiredWidth - horizontalPadding * 2) / buttonViews.size - horizontalPadding * 2)
        }
        val indicatorHeight = desiredHeight - horizontalPadding * 2

        indicatorView.measure(
            MeasureSpec.makeMeasureSpec(indicatorWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(indicatorHeight, MeasureSpec.EXACTLY)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Recomputed from the final bounds using the same even split as onMeasure.
        val contentWidth = (r - l) - horizontalPadding * 2
        val contentHeight = (b - t) - horizontalPadding * 2

        if (buttonViews.isNotEmpty()) {
            val buttonWidth = contentWidth / buttonViews.size

            // 按钮位置
            buttonViews.forEachIndexed { index, button ->
                val buttonLeft = horizontalPadding + index * buttonWidth
                button.layout(buttonLeft, horizontalPadding, buttonLeft + buttonWidth, horizontalPadding + contentHeight)

                // 限制文本宽度
                val maxTextWidth = buttonWidth - (buttonPadding * 2)
                // Takes effect on the next measure, since this button is already measured and laid
                // out.
                button.maxWidth = maxTextWidth
            }
        }

        // 指示层
        if (changed) {
            if (enableAutoFontSizing) {
                // 尺寸变化后重新应用字体样式
                applyTextStyle()
            }

            // Posted so it runs after this layout pass, when button bounds are final; the
            // indicator jumps into place without animation.
            post {
                // 位置
                updateIndicator(animated = false)
            }
        }
    }

}
