/*
 * Reacts to layout changes in a way chosen by kind. Kinds 0 and 1 ask the activity to recompute
 * the preview height whenever the view's width or height changes. Any other kind refits three
 * header text views from the binder when the width changes. The refit measures their combined bold
 * text width, turns the spare room into equal horizontal padding kept between 8 and 12 dp, and
 * shrinks the shared text size from 14 toward 12 dp only when the texts still do not fit.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.graphics.Typeface
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import app.util6.ArchiveUtils
import app.util5.AppUtils

class TimelineLayoutListener(private val activity: TimeLineDesignActivity, private val kind: Int)  : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, l: Int, top: Int, r: Int, b: Int, oldl: Int, oldTop: Int, oldr: Int, oldb: Int) {
        when(kind) {
            0 -> {
                // Sizes are compared, not positions, so a view that only moves does not trigger a
                // recompute.
                if (r - l != oldr - oldl || b - top != oldb - oldTop) {
                    activity.updatePreviewHeight()
                }
            }
            1 -> {
                if (r - l != oldr - oldl || b - top != oldb - oldTop) {
                    activity.updatePreviewHeight()
                }
            }
            else -> {
                // Changes to height alone are ignored here, because the fit depends only on
                // horizontal space.
                if (r - l != oldr - oldl) {
                    val k = activity.binder
                    val d = k.titleText
                    val list = listOf(k.subtitleText, k.descriptionText, d)
                    val k1 = activity.binder
                    val layoutParams = k1.scrollContent.layoutParams
                    val linearLayout_LayoutParams = layoutParams as? LinearLayout.LayoutParams
                    if (linearLayout_LayoutParams != null) {
                        val k2 = activity.binder
                        // The usable width is the contentLayout width minus the scrollContent
                        // margins, and nothing happens while it is zero or negative.
                        val i8 = k2.contentLayout.width - linearLayout_LayoutParams.marginStart - linearLayout_LayoutParams.marginEnd
                        if (i8 > 0) {
                            val displayMetrics = activity.resources.displayMetrics
                            val fourteenSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, displayMetrics)
                            val twelveSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, displayMetrics)
                            // These two values are always 14 dp and 12 dp, so the minimum is 12
                            // dp, the lowest size the search can settle on.
                            val minStepTextSizePx = Math.min(fourteenSp, twelveSp)
                            val k4 = list.first()
                            // The first view's paint is copied, so measuring at 14 dp bold never
                            // changes the views themselves, and all three texts are measured with
                            // this one paint.
                            val textPaint = TextPaint(k4.paint)
                            textPaint.textSize = fourteenSp
                            textPaint.typeface = Typeface.create(textPaint.typeface, Typeface.BOLD)
                            textPaint.isFakeBoldText = false
                            var totalTextWidthSum = 0.0
                            list.forEach { textView ->
                                totalTextWidthSum += textPaint.measureText(textView.text.toString()).toDouble()
                            }
                            val totalTextWidth = totalTextWidthSum.toFloat()
                            val k5 = activity.binder
                            val paddingStart = k5.scrollContent.paddingStart
                            val k6 = activity.binder
                            val contentHorizontalPadding = k6.scrollContent.paddingEnd + paddingStart
                            var childHorizontalMargins = 0
                            list.forEach { textView2 ->
                                val lp = textView2.layoutParams as LinearLayout.LayoutParams
                                childHorizontalMargins += lp.marginStart + lp.marginEnd
                            }
                            val availableWidth = i8 - (contentHorizontalPadding + childHorizontalMargins)
                            // Spare width is split into a start and an end padding for each view.
                            // For example, available 300 px, text 240 px and three views give 60 /
                            // 6 = 10 px, which is then clamped to the 8 to 12 dp range.
                            val calculatedPadding = ((availableWidth - totalTextWidth) / (list.size * 2)).toInt()
                            val finalHorizontalPadding = ArchiveUtils.coerceInInt(calculatedPadding, AppUtils.dpToPx(8), AppUtils.dpToPx(12))
                            list.forEach { textView2 ->
                                textView2.setPaddingRelative(finalHorizontalPadding, textView2.paddingTop, finalHorizontalPadding, textView2.paddingBottom)
                            }
                            val finalAvailableWidth = (availableWidth - (list.size * finalHorizontalPadding * 2)).coerceAtLeast(0)
                            // Binary search for the largest text size whose total width still fits.
                            var lowSp = minStepTextSizePx
                            var highSp = fourteenSp
                            // Eight halvings narrow the 2 dp range to 2/256 dp. lowSp only moves
                            // up to sizes that fit, so when none fits it stays at 12 dp.
                            for (i13 in 0 until 8) {
                                val midSp = (lowSp + highSp) / 2.0f
                                textPaint.textSize = midSp
                                var midTotalTextWidth = 0.0
                                list.forEach { textView3 ->
                                    midTotalTextWidth += textPaint.measureText(textView3.text.toString()).toDouble()
                                }
                                if (midTotalTextWidth.toFloat() <= finalAvailableWidth) {
                                    lowSp = midSp
                                } else {
                                    highSp = midSp
                                }
                            }
                            // When the full 14 dp width already fits, the search result is
                            // ignored, and all three views get the same size in pixels.
                            val resolvedTextSize = if (totalTextWidth <= finalAvailableWidth) fourteenSp else lowSp
                            list.forEach { textView4 ->
                                textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, resolvedTextSize)
                            }
                        }
                    }
                }

            }
        }
    }

}
