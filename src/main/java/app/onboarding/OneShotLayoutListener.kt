/*
 * Runs a piece of work once, on the first global layout pass after it is registered, by
 * unregistering itself as it fires. The integer mode picks the work and also fixes what the
 * untyped target must be. Mode 0 requires the watched view to be a LinearLayout row and the target
 * to be a ThemeStyleFragment, and it caps that fragment's two cards. Every other mode casts the
 * target to a Runnable and runs it.
 */
package app.onboarding

import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import app.util5.AppUtils.Companion.dpToPx

/**
 * Global layout listener that removes itself on the first layout; behaviour selected by [mode]
 */
class OneShotLayoutListener(
    private val view: View,
    private val target: Any,
    private val mode: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (mode) {
            0 -> {
                val rowView = view as LinearLayout
                // Unregistering first keeps the work from running again on later layout passes,
                // including the pass caused by the layout-param changes below.
                rowView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val maxCardHeight = 280.dpToPx()
                val fragment = target as ThemeStyleFragment
                val standardCard = fragment.standardCard
                // Both cards get the same fixed height only when the standard card measured taller
                // than 280dp. Setting the weight to 0 stops the row's weight distribution from
                // stretching them past that height again.
                if (standardCard.height > maxCardHeight) {
                    val lpStandard = standardCard.layoutParams as LinearLayout.LayoutParams
                    lpStandard.height = maxCardHeight
                    lpStandard.weight = 0f
                    standardCard.layoutParams = lpStandard
                    val axisCard = fragment.axisCard
                    val lpAxis = axisCard.layoutParams as LinearLayout.LayoutParams
                    lpAxis.height = maxCardHeight
                    lpAxis.weight = 0f
                    axisCard.layoutParams = lpAxis
                    rowView.gravity = Gravity.CENTER_VERTICAL
                }
            }

            else -> {
                // Removing a listener from a ViewTreeObserver that is no longer alive throws, so
                // this check guards the removal.
                if (view.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                (target as Runnable).run()
            }
        }
    }
}
