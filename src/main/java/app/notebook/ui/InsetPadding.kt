package app.notebook.ui

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view by the system bar and display cutout insets plus the given padding; the
 * bottom takes the larger of those insets and the IME inset.
 */
class InsetPadding(
    val paddingLeft: Int,
    val paddingTop: Int,
    val paddingRight: Int,
    val paddingBottom: Int
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(7 or 128)
        val bottomInset = insets.getInsets(8).bottom
        // The bottom takes the larger inset, not the sum: bars 48 and IME 300 give 300 plus
        // paddingBottom.
        view.setPadding(
            paddingLeft + bars.left,
            paddingTop + bars.top,
            paddingRight + bars.right,
            maxOf(bars.bottom, bottomInset) + paddingBottom
        )
        // Insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
