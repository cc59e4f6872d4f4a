package app.notebook.ui

import android.graphics.Rect
import android.view.FocusFinder
import android.view.View
import app.focus.FocusMapping
import app.focus.FocusMove
import app.geometry.RectConversions

// Moved verbatim out of FunctionReferenceAdapter.kt: kinds 6 and 7
// copy Compose AndroidComposeView internals (its layout-change listener list and its focus move
// search). No call site builds FunctionReferenceAdapter with kind 6 or 7 (built kinds: 0, 3, 4
// and 15). This file stays in pending.

private class FunctionReferenceAdapterLibraryCopy(val kind: Int, val receiver: Any?) {
    fun invoke(p1: Any?): Any? {
        when (kind) {
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val listener = p1 as (() -> Unit)?
                val listeners = (receiver as androidx.compose.ui.platform.k_2).S2
                // A listener already present is not added again. A null listener is accepted.
                if (!listeners.contains(listener)) {
                    listeners.add(listener)
                }
                return Unit
            }
            7 -> {
                val direction = (p1 as FocusMove).value
                val view = receiver as androidx.compose.ui.platform.k_2
                val moved: Boolean
                // Directions 7 and 8 never move focus here; they return false.
                if (direction != 7 && direction != 8) {
                    val viewDirection = FocusMapping.toViewDirection(direction)
                        ?: throw IllegalStateException("Invalid focus direction")
                    val bounds = view.s()
                    val rect: Rect? = if (bounds != null) RectConversions.toAndroidRect(bounds) else null
                    val finder = FocusFinder.getInstance()
                    // Without bounds, the search starts from the currently focused descendant;
                    // otherwise it starts from the given rect.
                    val next: View? = if (rect == null) {
                        finder.findNextFocus(view, view.findFocus(), viewDirection)
                    } else {
                        finder.findNextFocusFromRect(view, rect, viewDirection)
                    }
                    moved = if (next != null) FocusMapping.requestFocusTowards(next, viewDirection, rect) else false
                } else {
                    moved = false
                }
                return moved
            }
        }
        return null
    }
}
