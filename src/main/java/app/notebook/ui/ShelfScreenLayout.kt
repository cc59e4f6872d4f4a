package app.notebook.ui

import android.content.Context
import android.widget.FrameLayout

/** The shelf screen's root: tells the host when it is shown ([onAttached]) and taken away ([onDetached]). */
class ShelfScreenLayout(
    context: Context,
    private val onAttached: () -> Unit,
    private val onDetached: () -> Unit,
) : FrameLayout(context) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttached()
    }

    override fun onDetachedFromWindow() {
        onDetached()
        super.onDetachedFromWindow()
    }
}
