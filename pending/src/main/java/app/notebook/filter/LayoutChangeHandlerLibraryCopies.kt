package app.notebook.filter

import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.s_2

// Moved verbatim out of LayoutChangeHandler.kt: kinds 5 and 6 copy
// media3 internals (PlayerControlView keeping its settings popup aligned, and the control view
// layout manager deciding when to show the overflow button). No call site builds
// LayoutChangeHandler with kind 5 or 6 (only 0, 2, 3 and 7). This file stays in pending.

private class LayoutChangeHandlerLibraryCopy(val kind: Int, val target: Any) {
    fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        when (kind) {
            5 -> {
                (target as PlayerControlView).apply {
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        // Keeps an open popup aligned to the anchor's right edge and above it. The
                        // -1 sizes keep the popup's current width and height.
                        val popup = r
                        if (popup.isShowing) {
                            u()
                            popup.update(
                                view,
                                width - popup.width - s,
                                -popup.height - s,
                                -1,
                                -1,
                            )
                        }
                    }
                }
            }

            6 -> {
                val binding = target as androidx.media3.ui.w_2
                val startViewWidth = androidx.media3.ui.w_2.c(binding.d) - (binding.d?.let { it.paddingLeft + it.paddingRight } ?: 0)
                // Height plus vertical margins minus vertical padding; a null view counts as 0.
                val startViewHeight = (binding.d?.let { it.height + it.marginTopBottom() } ?: 0) - (binding.d?.let { it.paddingTop + it.paddingBottom } ?: 0)
                val endViewWidth = androidx.media3.ui.w_2.c(binding.l)
                val centerViewWidth = androidx.media3.ui.w_2.c(binding.j)
                val sideMeasuredWidth = maxOf(startViewWidth, centerViewWidth + endViewWidth)
                val centerViewHeight = binding.e?.let { it.height + it.marginTopBottom() } ?: 0
                val contentWidth = binding.a.width - binding.a.paddingLeft - binding.a.paddingRight
                val contentHeight = binding.a.height - binding.a.paddingBottom - binding.a.paddingTop
                // True when the content box is too narrow for the side views, or shorter than
                // twice the center height plus the start height.
                val newShowButton = contentWidth <= sideMeasuredWidth || contentHeight <= centerViewHeight * 2 + startViewHeight
                if (binding.B != newShowButton) {
                    binding.B = newShowButton
                    // Posted so the change runs after the current layout pass instead of
                    // requesting layout inside it.
                    view?.post(s_2(binding, 1))
                }
                // A width-only change while B is false posts the other update.
                if (right - left != oldRight - oldLeft && !binding.B) {
                    view?.post(s_2(binding, 2))
                }
            }

        }
    }
}

private fun View?.marginTopBottom(): Int {
    val layoutParams = this?.layoutParams as? ViewGroup.MarginLayoutParams ?: return 0
    return (layoutParams.topMargin + layoutParams.bottomMargin)
}
