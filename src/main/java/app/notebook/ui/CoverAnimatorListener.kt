/*
 * When the cover animation ends, the view's animator is cleared. An end value of 0 detaches the
 * view and then runs onFinished; any other end value clears the host's transition progress and
 * removes the view.
 */
package app.notebook.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class CoverAnimatorListener(
    val hostLayout: CoverTransitionView,
    val endT: Float,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        hostLayout.animator = null
        if (endT == 0f) {
            // onFinished is read before detach and invoked only after it.
            val finished = hostLayout.onFinished
            hostLayout.detach()
            finished?.invoke()
        } else {
            hostLayout.transitionHost?.setCoverTransitionProgress(null)
            hostLayout.hostLayout.removeView(hostLayout)
        }
    }
}
