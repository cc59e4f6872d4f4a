/*
 * Shrinks, lowers and slides ViewPager2 pages by their offset from the centre, so neighbours sit
 * smaller behind the current page. Each transformPage call picks depthFactor from the constants,
 * then derives scale and translationX from it.
 */
package ui.transform

import android.content.res.Resources
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

class ScalePageTransformer : ViewPager2.PageTransformer {

    var depthFactor = 0f

    override fun transformPage(page: View, position: Float) {
        // With DepthFactorXS at 0.85 the first branch is taken, giving 0.2.
        depthFactor = when {
            DepthFactorXS >= 0.8f -> DepthFactorMild
            DepthFactorXS >= 0.6f -> DepthFactorExpressive
            else -> DepthFactorstandard
        }

        page.elevation = -abs(position)

        val scaleFactor = max(1f - abs(position * MIN_SCALE), MIN_SCALE_REDUCED)

        // Position 0.5 gives 0.9, and position 1 gives 0.8, which is clamped up to 0.85.
        val easedScaleFactor = max(1f - abs(position * depthFactor), MIN_SCALE_INCREASED)

        page.scaleX = easedScaleFactor
        page.scaleY = easedScaleFactor

        val horizontalMargin = dpToPx(EXTRA_OFFSCREEN_PAGES)

        // Pulls the shrunken page toward the centre: width 1000, scale 0.85 and position 1 give
        // -150.
        val pageTranslationX = (1f - easedScaleFactor) * if (position > 0) -page.width else page.width

        page.translationX = position * horizontalMargin.toFloat() + pageTranslationX
    }

    private fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density

        // Adding 0.5 rounds to the nearest pixel.
        return (dp * density + 0.5f).toInt()
    }

    companion object {

        const val DepthFactorMild: Float = 0.2f

        const val DepthFactorExpressive: Float = 0.3f

        const val DepthFactorstandard: Float = 0.4f

        const val DepthFactorXS: Float = 0.85f

        const val MIN_SCALE: Float = 0.5f

        const val MIN_SCALE_REDUCED: Float = MIN_SCALE

        const val MIN_SCALE_INCREASED: Float = 0.85f

        const val EXTRA_OFFSCREEN_PAGES: Int = 0
    }
}
