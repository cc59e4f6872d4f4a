/*
 * Runs the completion callback only when the animation ends without being cancelled, first
 * resetting the target's views when the threshold is exactly 1.0.
 */
package app.notebook.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class AnimationEndCallback(
    private val threshold: Double,
    private val target: AnimationTarget,
    private val onEnd: () -> Unit,
) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        // Android calls onAnimationEnd after onAnimationCancel, so this flag suppresses the
        // callback for cancelled runs.
        if (cancelled) return
        if (threshold == 1.0) target.resetViews()
        onEnd.invoke()
    }
}
