/*
 * Supplies the clipping and shadow outline for a view in one of three shapes, chosen by an integer
 * mode.
 */
package app.onboarding

import android.graphics.Outline
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import app.util5.AppUtils.Companion.dpToPxFloat

/**
 * ViewOutlineProvider with several outline shapes, selected by [mode]
 */
class RoundedOutlineProvider(private val mode: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        when (mode) {
            0 -> {
                // Both rounded modes span the view's full current width and height, so the outline
                // follows the view when it is resized.
                val radius = 12.dpToPxFloat()
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }

            1 -> {
                // Mode 1 takes the outline the view's own background draws.
                BACKGROUND.getOutline(view, outline)
            }

            else -> {
                // Any mode other than 0 or 1 uses a 2dp corner radius, converted with the view's
                // own display metrics.
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2f,
                    view.resources.displayMetrics
                )
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
    }
}
