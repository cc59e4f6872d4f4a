/*
 * One update listener with two behaviours, fixed by kind in its constructor. Kind 0 reads the
 * animated Float, passes it to the static CircularProgressDrawable.d and to the drawable's a with
 * false, then invalidates the drawable so it redraws. Kind 1 forwards the animator to the h_2
 * listener's c once per view. create() builds kind 1 with a DispatchHolder as that listener.
 */
package app.ui.refresh;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.ui.dispatch.DispatchHolder;

import com.google.android.material.internal.h_2;

public final class RefreshAnimatorUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {

    // 0: spinner progress update, otherwise: update for each view
    public final int kind;
    /**
     * target and owner change roles by kind: for kind 0 target is the drawable and owner the ring
     * state; for kind 1 target is the View array and owner the h_2 listener.
     */
    public final Object target;
    public final Object owner;

    public RefreshAnimatorUpdateListener(
            CircularProgressDrawable circularProgressDrawable, RingProgressState ringProgressState) {
        this.kind = 0;
        this.target = circularProgressDrawable;
        this.owner = ringProgressState;
    }

    /**
     * Varargs: with no views the array is empty and each update does nothing.
     */
    public static RefreshAnimatorUpdateListener create(View... views) {
        return new RefreshAnimatorUpdateListener(
            new DispatchHolder(28),
            views);
    }

    public RefreshAnimatorUpdateListener(
            h_2 listener, View[] views) {
        this.kind = 1;
        this.owner = listener;
        this.target = views;
    }

    @Override
    public final void onAnimationUpdate(
            ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0 -> {
                // The animator must produce Float values, otherwise this cast throws
                // ClassCastException.
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                CircularProgressDrawable circularProgressDrawable =
                    (CircularProgressDrawable) this.target;
                RingProgressState ringProgressState = (RingProgressState) this.owner;
                CircularProgressDrawable.d(floatValue, ringProgressState);
                circularProgressDrawable.a(floatValue, ringProgressState, false);
                circularProgressDrawable.invalidateSelf();
            }
            default -> {
                // The same animator is passed for every view, in array order.
                for (View view : (View[]) this.target) {
                    ((h_2) this.owner).c(valueAnimator, view);
                }
            }
        }
    }
}
