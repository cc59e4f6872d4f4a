package app.theme

import android.view.View
import androidx.core.view.WindowInsetsCompat as InsetsWrapper

/** Implements several single-method interfaces at once; [kind] selects the behaviour of an instance. */
class TypedDispatcher(val kind: Int) : androidx.core.view.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: InsetsWrapper): InsetsWrapper = when (kind) {
        // Kind 0 pads only the top edge and keeps the other paddings. Other kinds replace all four
        // paddings. The insets are returned as received.
        0 -> { val top = insets.impl.getInsets(135).top; view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom); insets }
        else -> { val edges = insets.impl.getInsets(15); view.setPadding(edges.left, edges.top, edges.right, edges.bottom); insets }
    }
}

/** The copied insets code reads the compat insets through impl; the compat object answers itself. */
private val InsetsWrapper.impl: InsetsWrapper get() = this
