/*
 * Runnable that does one of two jobs on a RecyclerView, chosen by the action code. Code 0 plays a
 * staggered entrance animation on the children attached when it runs, and any other code scrolls
 * back to the first item.
 */
package app.onboarding;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerAnimationRunnable implements Runnable {

    public final int action;

    public final RecyclerView recyclerView;

    public RecyclerAnimationRunnable(RecyclerView recyclerView, int action) {
        this.action = action;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        RecyclerView recyclerView = this.recyclerView;
        switch (action) {
            case 0: {

                // Children are hidden and moved 15 px down before the list itself is shown, so
                // none of them appears in its final place before animating.
                for (int idx = 0, childCount = recyclerView.getChildCount(); idx < childCount; ++idx) {
                    View child = recyclerView.getChildAt(idx);
                    child.setAlpha(0.0F);
                    child.setTranslationY(15.0F);
                }

                recyclerView.setAlpha(1.0F);
                recyclerView.setTranslationY(0.0F);
                for (int i = 0, count = recyclerView.getChildCount(); i < count; ++i) {
                    // Each child starts 40 ms after the previous one; the fifth child (i = 4)
                    // starts at 160 ms and ends at 410 ms, and the overshoot interpolator carries
                    // it slightly past its final position first.
                    recyclerView.getChildAt(i)
                            .animate()
                            .alpha(1.0F)
                            .translationY(0.0F)
                            .setDuration(250L)
                            .setStartDelay(i * 40L)
                            .setInterpolator(new OvershootInterpolator(1.0F))
                            .start();
                }
                break;
            }

            default: {
                recyclerView.scrollToPosition(0);
            }
        }
    }
}
