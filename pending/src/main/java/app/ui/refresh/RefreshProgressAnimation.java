/*
 * Animation whose mode picks the per-frame effect on the refresh layout: mode 0 drives
 * setAnimationProgress from 0 up to 1, mode 1 runs it back from 1 to 0, mode 2 moves the circle
 * and shrinks the ring's arrow, and any other mode passes f to the layout's j.
 */
package app.ui.refresh;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshProgressAnimation
        extends Animation {
    public final int mode;
    public final SwipeRefreshLayout refreshLayout;

    public RefreshProgressAnimation(
            SwipeRefreshLayout swipeRefreshLayout, int i) {
        this.mode = i;
        this.refreshLayout = swipeRefreshLayout;
    }

    @Override
    public final void applyTransformation(
            float f, Transformation transformation) {
        switch (this.mode) {
            case 0 -> this.refreshLayout.setAnimationProgress(f);
            case 1 -> this.refreshLayout.setAnimationProgress(1.0f - f);
            case 2 -> {
                SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
                int i = swipeRefreshLayout.x;
                // The circle moves from v to x minus |w|; for example v 0, x 200, w -64 give end
                // 136, and f 0.5 gives 68. Subtracting the circle's current top turns that
                // position into a move relative to where it is now.
                int end = i - Math.abs(swipeRefreshLayout.w);
                int from = swipeRefreshLayout.v;
                int offset = from + ((int) ((end - from) * f)) - swipeRefreshLayout.r.getTop();
                swipeRefreshLayout.setTargetOffsetTopAndBottom(offset);
                CircularProgressDrawable circularProgressDrawable = swipeRefreshLayout.z;
                float f2 = 1.0f - f;
                RingProgressState ringProgressState = circularProgressDrawable.a;
                // arrowScale falls from 1 to 0 as f rises; it is written only when it changes, but
                // the drawable is invalidated every frame.
                if (f2 != ringProgressState.arrowScale) {
                    ringProgressState.arrowScale = f2;
                }
                circularProgressDrawable.invalidateSelf();
            }
            default -> this.refreshLayout.j(f);
        }
    }
}
