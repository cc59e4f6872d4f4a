/*
 * Handles the end of a circle animation in one of two ways, chosen by mode. In mode 0, when the
 * layout's b is true, it makes the progress drawable fully opaque, starts it and records the
 * circle's top in l; otherwise it calls the layout's l(). In any other mode it builds a mode 1
 * RefreshProgressAnimation of 150 ms, stores it in the layout's B and starts it on the circle.
 * Start and repeat callbacks do nothing.
 */
package app.ui.refresh;

import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeAnimationListener
        implements Animation.AnimationListener {

    public final int mode;
    public final SwipeRefreshLayout refreshLayout;

    public SwipeAnimationListener(
            SwipeRefreshLayout swipeRefreshLayout, int i) {
        this.mode = i;
        this.refreshLayout = swipeRefreshLayout;
    }

    private final void onHideFinished(
            Animation animation) {}

    private final void onShowFinished(
            Animation animation) {}

    private final void onResetFinished(
            Animation animation) {}

    private final void onScaleFinished(
            Animation animation) {}

    @Override
    public final void onAnimationEnd(
            Animation animation) {
        switch (this.mode) {
            case 0 -> {
                SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
                if (swipeRefreshLayout.b) {
                    // 255 is the top of the 0 to 255 Drawable alpha range, so the spinner is fully
                    // opaque.
                    swipeRefreshLayout.z.setAlpha(255);
                    swipeRefreshLayout.z.start();
                    swipeRefreshLayout.l = swipeRefreshLayout.r.getTop();
                    return;
                }
                swipeRefreshLayout.l();
            }
            default -> {
                SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
                swipeRefreshLayout.getClass();
                RefreshProgressAnimation refreshProgressAnimation =
                    new RefreshProgressAnimation(swipeRefreshLayout, 1);
                swipeRefreshLayout.B = refreshProgressAnimation;
                refreshProgressAnimation.setDuration(150);
                CircleImageView circleImageView = swipeRefreshLayout.r;
                // With animationListener cleared, CircleImageView forwards no start or end
                // callback for the new animation; clearAnimation stops whatever was running before
                // it starts.
                circleImageView.animationListener = null;
                circleImageView.clearAnimation();
                swipeRefreshLayout.r.startAnimation(swipeRefreshLayout.B);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(
            Animation animation) {
        switch (this.mode) {
            default -> {}
        }
    }

    @Override
    public final void onAnimationStart(
            Animation animation) {
        switch (this.mode) {
            default -> {}
        }
    }
}
