/*
 * Advances the spinner between animation cycles. On each repeat it snapshots the current trims and
 * rotation as the next cycle's starting values and steps to the next color. It then either leaves
 * restart mode or bumps the cycle counter, which wraps at 5. Starting the animation resets that
 * counter.
 */
package app.progress3;

import android.view.animation.Animation;

public final class SpinnerAnimationListener implements Animation.AnimationListener {
    public final SpinnerView spinner;
    public final RingState ringState;

    public SpinnerAnimationListener(SpinnerView spinner, RingState ringState) {
        this.spinner = spinner;
        this.ringState = ringState;
    }

    public final void onAnimationEnd(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
        RingState ringState = this.ringState;
        float endTrim = ringState.endTrim;
        // The snapshot has to happen before startTrim is overwritten below, so startTrimStart
        // keeps the value that ended this cycle.
        ringState.startTrimStart = ringState.startTrim;
        ringState.endTrimStart = endTrim;
        ringState.rotationStart = ringState.rotation;
        // The color index wraps to 0 after the last color. An empty colors array makes the modulo
        // divide by zero.
        ringState.colorIndex = (ringState.colorIndex + 1) % ringState.colors.length;
        ringState.currentColor = ringState.colors[ringState.colorIndex];
        ringState.startTrim = endTrim;
        SpinnerView spinner = this.spinner;
        // Leaving restart mode restores the 1332 ms cycle and re-arms the ring. It returns early,
        // so the cycle counter is not advanced on that repeat.
        if (spinner.restarting) {
            spinner.restarting = false;
            animation.setDuration(1332L);
            spinner.restartRing(false);
            return;
        }
        spinner.rotation = (spinner.rotation + 1.0f) % 5.0f;
    }

    public final void onAnimationStart(Animation animation) {
        this.spinner.rotation = 0.0f;
    }
}
