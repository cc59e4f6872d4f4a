/*
 * Lets the user drag the filter sheet down to dismiss it. A down event stops running animations,
 * starts a fresh VelocityTracker and saves the finger's raw Y and the sheet's translation on the
 * sheet. Moves then drag the sheet and fade its dim. On release the sheet either slides out at the
 * fling speed or springs back to rest at dim 0.18. Moves read the values saved at down.
 */
package app.notebook.filter;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;

public final class DragDismissTouchListener implements View.OnTouchListener {
    public final TimeLineFilterSheet sheet;
    /**
     * Distance in pixels the finger must move down from rest before the sheet starts to follow.
     */
    public final int dismissThreshold;

    public DragDismissTouchListener(TimeLineFilterSheet timeLineFilterSheet, int threshold) {
        this.sheet = timeLineFilterSheet;
        this.dismissThreshold = threshold;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        TimeLineFilterSheet timeLineFilterSheet = this.sheet;
        View findSheetView = timeLineFilterSheet.findSheetView();
        if (findSheetView == null) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // 0 is ACTION_DOWN. While a slide-out is already running, the event is consumed but
        // ignored, so that slide is not interrupted.
        if (actionMasked == 0) {
            if (timeLineFilterSheet.isSliding) {
                return true;
            }
            // Stops both animations so the drag starts from where the sheet is now.
            findSheetView.animate().cancel();
            ValueAnimator valueAnimator = timeLineFilterSheet.animator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            VelocityTracker velocityTracker = timeLineFilterSheet.velocityTracker;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            VelocityTracker obtain = VelocityTracker.obtain();
            obtain.addMovement(motionEvent);
            timeLineFilterSheet.velocityTracker = obtain;
            // Raw Y is in screen coordinates, so it does not shift as the sheet moves under the
            // finger.
            timeLineFilterSheet.touchDownY = motionEvent.getRawY();
            timeLineFilterSheet.touchStartY = findSheetView.getTranslationY();
            ViewParent parent = view.getParent();
            if (parent != null) {
                // Keeps parents from taking over the rest of the gesture, for example to scroll.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else {
            // 1 is ACTION_UP and 3 is ACTION_CANCEL.
            if (actionMasked == 1 || actionMasked == 3) {
                VelocityTracker velocityTracker2 = timeLineFilterSheet.velocityTracker;
                if (velocityTracker2 != null) {
                    velocityTracker2.addMovement(motionEvent);
                    velocityTracker2.computeCurrentVelocity(1000);
                }
                VelocityTracker velocityTracker3 = timeLineFilterSheet.velocityTracker;
                float yVelocity = velocityTracker3 != null ? velocityTracker3.getYVelocity() : 0.0f;
                // The dismiss distance is the smaller of 16% of the sheet's height and 120dp: a
                // 1000px sheet at density 2 gives min(160, 240) = 160px, with a fling limit of
                // 1800px/s.
                float min = Math.min(findSheetView.getHeight() * 0.16f, timeLineFilterSheet.getResources().getDisplayMetrics().density * 120.0f);
                float f = 900.0f * timeLineFilterSheet.getResources().getDisplayMetrics().density;
                // Dismiss only on release when dragged far enough or flung down fast enough
                boolean z = motionEvent.getActionMasked() == 1 && (findSheetView.getTranslationY() >= min || yVelocity >= f);
                ViewParent parent2 = view.getParent();
                if (parent2 != null) {
                    parent2.requestDisallowInterceptTouchEvent(false);
                }
                if (z) {
                    // An upward fling is clamped to 0, so the slide-out never starts with upward
                    // speed.
                    if (yVelocity < 0.0f) {
                        yVelocity = 0.0f;
                    }
                    timeLineFilterSheet.slideOut(yVelocity);
                } else {
                    // On the spring-back path the tracker is recycled and cleared here, so the
                    // next down starts clean.
                    VelocityTracker velocityTracker4 = timeLineFilterSheet.velocityTracker;
                    if (velocityTracker4 != null) {
                        velocityTracker4.recycle();
                    }
                    timeLineFilterSheet.velocityTracker = null;
                    View findSheetView2 = timeLineFilterSheet.findSheetView();
                    if (findSheetView2 != null) {
                        findSheetView2.animate().cancel();
                        if (!ValueAnimator.areAnimatorsEnabled()) {
                            findSheetView2.setTranslationY(0.0f);
                            timeLineFilterSheet.setDimAmount(0.18f);
                        } else {
                            findSheetView2.animate().translationY(0.0f).setDuration(220L).setInterpolator(timeLineFilterSheet.showInterpolator).withLayer().start();
                            timeLineFilterSheet.animateDimTo(0.18f, 220L, timeLineFilterSheet.showInterpolator);
                        }
                    }
                }
                return true;
            }
            if (actionMasked == 2) {
                VelocityTracker velocityTracker5 = timeLineFilterSheet.velocityTracker;
                if (velocityTracker5 != null) {
                    velocityTracker5.addMovement(motionEvent);
                }
                float rawY = motionEvent.getRawY() - timeLineFilterSheet.touchDownY;
                // From rest, downward moves up to the threshold and all upward moves are swallowed
                // without moving the sheet; a sheet that was already offset follows at once.
                if (rawY <= this.dismissThreshold && timeLineFilterSheet.touchStartY <= 0.0f) {
                    return true;
                }
                float f2 = timeLineFilterSheet.touchStartY + rawY;
                if (f2 < 0.0f) {
                    f2 = 0.0f;
                }
                findSheetView.setTranslationY(f2);
                float translationY = findSheetView.getTranslationY();
                int height = findSheetView.getHeight();
                if (height < 1) {
                    height = 1;
                }
                // The dim falls linearly from 0.18 at rest to 0 at 70% of the height: at height
                // 1000 and translation 350, 350/700 = 0.5 gives 0.09.
                timeLineFilterSheet.setDimAmount((1.0f - kotlin.ranges.RangesKt.coerceIn(translationY / (0.7f * height), 0.0f, 1.0f)) * 0.18f);
                return true;
            }
            return false;
        }
        // Consuming the down event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
