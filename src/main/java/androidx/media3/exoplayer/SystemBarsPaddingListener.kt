package androidx.media3.exoplayer

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * The app's own window-insets listener (not media3 code) used by MessageDialog: pads the view by
 * the fixed horizontal and vertical padding plus the system bars' insets on each side.
 */
class SystemBarsPaddingListener(private val horizontalPadding: Int, private val verticalPadding: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(
            horizontalPadding + bars.left,
            verticalPadding + bars.top,
            horizontalPadding + bars.right,
            verticalPadding + bars.bottom,
        )
        return insets
    }
}
