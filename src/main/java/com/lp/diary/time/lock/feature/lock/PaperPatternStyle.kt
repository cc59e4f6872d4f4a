/*
 * Holds two color palettes as signed ARGB ints for a pattern lock. applyTo installs one palette on
 * a PatternLockerView: a single PaperPatternPainter for both normal and hit cells, plus a
 * linked-line decorator, with sizes converted from dp using the view's display metrics.
 */
package com.lp.diary.time.lock.feature.lock

import app.lock.callbacks.PaperPatternPainter

import android.util.DisplayMetrics
import android.util.TypedValue

import com.github.ihsg.patternlocker.DefaultLockerLinkedLineView
import com.github.ihsg.patternlocker.DefaultStyleDecorator

import com.github.ihsg.patternlocker.PatternLockerView

enum class PaperPatternStyle(val background: Int, val text: Int, val secondary: Int, val dot: Int, val trace: Int, val error: Int) {
    Light(-395277, -14277341, -10133672, -8949398, -13093070, -5884618),
    Dark(-15000806, -987929, -4673112, -5594214, -1712687, -25192);

    private fun dp(metrics: DisplayMetrics, value: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics)

    fun applyTo(view: PatternLockerView) {
        val metrics = view.resources.displayMetrics
        val painter = PaperPatternPainter(this, dp(metrics, 6f), dp(metrics, 11f), dp(metrics, 2f))
        view.setNormalCellView(painter)
        view.setHitCellView(painter)
        // The decorator gets the dot, background, trace and error colors and a 2.5dp size.
        view.setLinkedLineView(DefaultLockerLinkedLineView(DefaultStyleDecorator(dot, background, trace, error, dp(metrics, 2.5f))))
        // Redraws the view with the new cell and line views.
        view.invalidate()
    }
}
