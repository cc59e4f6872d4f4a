/*
 * Reports keyboard visibility from two paths. onApplyWindowInsets reads the ime insets on each
 * dispatch and remembers the view. onEnd re-reads that view's root insets once an animation
 * finishes. Both paths go through report, which drops repeats.
 */
package insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Tells [onImeVisibilityChanged] whether the keyboard is showing, both from plain insets dispatch
 * and at the end of the keyboard animation. Only changes are reported.
 */
class KeyboardInsetsCallback(private val onImeVisibilityChanged: (Boolean) -> Unit) :
    WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE), OnApplyWindowInsetsListener {

    /**
     * This is null until the first report, so the first state is always passed on, even when it is
     * false.
     */
    private var lastVisible: Boolean? = null
    private var view: View? = null

    private fun report(visible: Boolean) {
        if (lastVisible != visible) {
            lastVisible = visible
            onImeVisibilityChanged(visible)
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view = v
        report(insets.isVisible(WindowInsetsCompat.Type.ime()))
        return insets
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat = insets

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        // Until onApplyWindowInsets has seen a view, there is nothing to read, so an animation
        // that ends before then is ignored.
        val v = view ?: return
        val insets = ViewCompat.getRootWindowInsets(v) ?: return
        report(insets.isVisible(WindowInsetsCompat.Type.ime()))
    }
}
