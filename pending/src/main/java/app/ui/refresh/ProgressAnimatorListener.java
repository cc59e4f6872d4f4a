/*
 * Drives a looping spinner animator. On start it sets the drawable's e to zero. On each repeat it
 * calls a with full progress, copies the current trims and rotation into the starting values so
 * the next cycle begins where this one ended, and advances the colour cyclically. When the
 * drawable's f flag is set, it restarts the animator at 1332 ms instead of incrementing e. Cancel
 * and end do nothing.
 */
package app.ui.refresh;

import android.animation.Animator;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

public final class ProgressAnimatorListener
        implements Animator.AnimatorListener {
    public final CircularProgressDrawable drawable;
    public final RingProgressState progress;

    public ProgressAnimatorListener(
            CircularProgressDrawable circularProgressDrawable, RingProgressState ringProgressState) {
        this.drawable = circularProgressDrawable;
        this.progress = ringProgressState;
    }

    @Override
    public final void onAnimationCancel(
            Animator animator) {}

    @Override
    public final void onAnimationEnd(
            Animator animator) {}

    @Override
    public final void onAnimationRepeat(
            Animator animator) {
        CircularProgressDrawable circularProgressDrawable = this.drawable;
        RingProgressState ringProgressState = this.progress;
        circularProgressDrawable.a(1.0f, ringProgressState, true);
        ringProgressState.startingStartTrim = ringProgressState.startTrim;
        ringProgressState.startingEndTrim = ringProgressState.endTrim;
        ringProgressState.startingRotation = ringProgressState.rotation;
        int i = ringProgressState.colorIndex;
        // The modulo wraps the index; with three colours, index 2 becomes (2 + 1) % 3 = 0.
        ringProgressState.setColorIndex((i + 1) % ringProgressState.colors.length);
        if (circularProgressDrawable.f) {
            circularProgressDrawable.f = false;
            // Cancel first so the new duration applies to a fresh run; start() calls
            // onAnimationStart, which resets e to 0 again.
            animator.cancel();
            animator.setDuration(1332);
            animator.start();
            // Both branches return, so all this block adds is clearing showArrow if it was set.
            if (ringProgressState.showArrow) {
                ringProgressState.showArrow = false;
                return;
            }
            return;
        }
        circularProgressDrawable.e += 1.0f;
    }

    @Override
    public final void onAnimationStart(
            Animator animator) {
        this.drawable.e = 0.0f;
    }
}
