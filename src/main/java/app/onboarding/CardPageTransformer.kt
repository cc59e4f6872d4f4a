/*
 * Shrinks pages as they move off center and raises the centered page above its neighbours.
 */
package app.onboarding

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class CardPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val absPos = abs(position)
        // Pages beyond one page away stay at 0.85; position 0.5 gives 0.5 * 0.15 + 0.85 = 0.925.
        val scale = if (absPos > 1) 0.85f else (1f - absPos) * (1f - 0.85f) + 0.85f
        page.scaleX = scale
        page.scaleY = scale
        page.translationZ = (1 - absPos) * 10f
    }
}
