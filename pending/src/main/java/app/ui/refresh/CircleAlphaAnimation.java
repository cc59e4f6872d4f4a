/*
 * Fades the refresh layout's CircularProgressDrawable (field z) from startAlpha to endAlpha by
 * linear interpolation on each animation frame.
 */
package app.ui.refresh;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class CircleAlphaAnimation extends Animation {
    public final int endAlpha;
    public final SwipeRefreshLayout refreshLayout;
    public final int startAlpha;

    public CircleAlphaAnimation(
            SwipeRefreshLayout swipeRefreshLayout, int startAlpha, int endAlpha) {
        this.refreshLayout = swipeRefreshLayout;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    public final void applyTransformation(
            float f, Transformation transformation) {
        CircularProgressDrawable circularProgressDrawable =
            this.refreshLayout.z;
        // f runs from 0 to 1; for example start 76, end 255 and f 0.5 give 179 * 0.5 + 76 = 165.5,
        // which the cast truncates to 165.
        int i = this.startAlpha;
        circularProgressDrawable.setAlpha(
            (int) (((this.endAlpha - i) * f) + i));
    }
}
