package app.notebook.ui

import android.view.View
import kotlinx.coroutines.delay

internal class DelayedRevealAction(private val target: CoverView) {

    suspend operator fun invoke() {
        // Conditions are read after the 350 ms delay, so they reflect state at reveal time, not at
        // call.
        delay(350L)
        // Show the overlay only if the view is still attached and its content requirements are met
        if (target.showOverlay &&
            (!target.waitForLoad || target.isLoaded || target.content != null) &&
            target.isAttachedToWindow &&
            (!target.waitForSource || target.source != null || target.content != null)
        ) {
            val view = target.overlayView
            view.visibility = View.VISIBLE
            view.bringToFront()
            target.requestLayout()
        }
    }
}
