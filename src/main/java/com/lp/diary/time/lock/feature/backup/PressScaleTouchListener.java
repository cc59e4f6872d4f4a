/*
 * Gives a view press feedback by animating its scale. Pressing scales it to the given factor, and
 * release or cancel restores 1.0. Each animation takes 120 ms with the given interpolator.
 */
package com.lp.diary.time.lock.feature.backup;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

public final class PressScaleTouchListener implements View.OnTouchListener {
    public final float scale;
    public final PathInterpolator interpolator;

    public PressScaleTouchListener(float scale, PathInterpolator interpolator) {
        this.scale = scale;
        this.interpolator = interpolator;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL; moves and other actions change
        // nothing.
        switch (motionEvent.getActionMasked()) {
            case 0:
                // Cancelling first stops any running animation, so a quick tap's release does not
                // race the press animation. With scale 0.95, a pressed view shows at 95% size.
                view.animate().cancel();
                view.animate().scaleX(this.scale).scaleY(this.scale).setDuration(120L).setInterpolator(this.interpolator).start();
                break;
            case 1:
            case 3:
                view.animate().cancel();
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).setInterpolator(this.interpolator).start();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
