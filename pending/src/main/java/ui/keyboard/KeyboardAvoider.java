/*
 * Measures the soft keyboard's height for an activity and slides a SwipeLayout up so the focused
 * field stays above it, while telling a dialog host how much room is left. The activity window is
 * set to adjust nothing, and an invisible zero-width, full-height popup set to resize sits over
 * it. Its root shrinks when the keyboard opens, and onGlobalLayout turns that shrink into
 * keyboardHeight. Layout and focus events then feed adjustForFocus, which picks a target for
 * scrollToView and animateTranslation. All of it is undone when the activity is destroyed.
 */
package ui.keyboard;

import app.diary.DiaryActionHandler;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import androidx.core.widget.b_2;

import com.lp.diary.time.lock.feature.dialog.DialogCompanion;
import com.lp.diary.time.lock.feature.dialog.AppDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import per.goweii.layer.core.widget.SwipeLayout;
import per.goweii.layer.dialog.DialogLayer;

public final class KeyboardAvoider implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnGlobalFocusChangeListener {
    public final Rect visibleFrame = new Rect();
    public final int[] location = new int[2];
    public final long animDuration =  200;
    /**
     * Pixels hidden by the keyboard at the last layout pass; 0 means hidden, and the other methods
     * test it before shifting anything.
     */
    public int keyboardHeight = 0;
    /**
     * 200dp in pixels (unit 1 is dip); a height gap above this counts as a keyboard even when it
     * is under a quarter of the root.
     */
    public final int maxShift;
    public final Window window;
    public final View decorView;
    public final PopupWindow popup;
    public final View rootView;
    public final b_2 scrollRunnable;
    /**
     * The view that gets translated; while it is null, events only update keyboardHeight and the
     * dialog host.
     */
    public SwipeLayout swipeLayout = null;
    public final int originalSoftInputMode;
    /**
     * Maps a focusable view to the view that must be brought into sight while it has focus.
     */
    public final HashMap focusRedirects = new HashMap<>(0);
    public View focusOverride = null;
    public DiaryActionHandler dialogHost = null;
    public ObjectAnimator animator = null;

    public KeyboardAvoider(Activity activity) {
        b_2 handler = new b_2(9, this);
        this.scrollRunnable = handler;
        this.window = activity.getWindow();
        this.decorView = this.window.getDecorView();
        this.maxShift = (int)TypedValue.applyDimension(1, 200, activity.getResources().getDisplayMetrics());
        this.originalSoftInputMode = this.window.getAttributes().softInputMode;
        // 48 is SOFT_INPUT_ADJUST_NOTHING, so the activity keeps its size and only the popup below
        // reacts to the keyboard.
        this.window.setSoftInputMode(48);
        PopupWindow pw = new PopupWindow(activity);
        this.popup = pw;
        View root = new View(activity);
        this.popup.setContentView(root);
        this.popup.setFocusable(false);
        this.popup.setOutsideTouchable(false);
        this.popup.setTouchable(false);
        // Zero width with touch and focus off keeps the popup from showing or taking input, while
        // height -1 (MATCH_PARENT) and resize mode 16 make it shrink to the space above the
        // keyboard.
        this.popup.setWidth(0);
        this.popup.setHeight(-1);
        this.popup.setInputMethodMode(1);
        this.popup.setSoftInputMode(16);
        this.popup.setAnimationStyle(0);
        this.popup.showAsDropDown(this.decorView);
        this.rootView = root.getRootView();
        // Adding a listener to a dead observer throws, so each registration is guarded.
        if (this.rootView.getViewTreeObserver().isAlive()) {
            this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        if (this.decorView.getViewTreeObserver().isAlive()) {
            this.decorView.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        }

        // Only destruction of this same activity unregisters the callback and calls release.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    release();
                }
            }
        });
    }

    /**
     * Undoes each step of the constructor: the pending runnable, any running animation, both
     * listeners, the popup and the soft input mode.
     */
    private void release() {
        this.rootView.removeCallbacks(this.scrollRunnable);
        if (this.animator != null) {
            this.animator.cancel();
        }
        if (this.rootView.getViewTreeObserver().isAlive()) {
            this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (this.decorView.getViewTreeObserver().isAlive()) {
            this.decorView.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        }
        this.popup.dismiss();
        this.window.setSoftInputMode(this.originalSoftInputMode);
    }

    /**
     * With the keyboard hidden or nothing focused, the layout slides back to 0. A redirected view
     * scrolls its target, and a view inside swipeLayout scrolls focusOverride or itself. Focus
     * anywhere else leaves the offset as it is.
     */
    public final void adjustForFocus() {
        boolean keyboardShown = this.keyboardHeight > 0;
        if (!keyboardShown) {
            this.animateTranslation(0.0F);
        } else {
            View focused = this.window.getCurrentFocus();
            if (focused == null) {
                this.animateTranslation(0.0F);
            } else {
                if (this.focusRedirects.containsKey(focused)) {
                    View redirectTarget = (View)this.focusRedirects.get(focused);
                    if (redirectTarget != null) {
                        this.scrollToView(redirectTarget);
                        return;
                    }
                } else if (this.swipeLayout != null && this.swipeLayout.findFocus() == focused) {
                    View overrideTarget = this.focusOverride;
                    if (overrideTarget != null) {
                        this.scrollToView(overrideTarget);
                        return;
                    }

                    this.scrollToView(focused);
                }

            }
        }
    }

    /**
     * overlap is how far the view's bottom lies below the visible frame's bottom, and the layout
     * moves by minus that from its current offset. With bottom 1500 and visible bottom 1200,
     * overlap is 300 and a layout at 0 targets -300; with overlap -100 and current -300 it targets
     * -200.
     */
    public final void scrollToView(View view) {
        this.rootView.getWindowVisibleDisplayFrame(this.visibleFrame);
        int[] location = this.location;
        view.getLocationInWindow(location);
        int viewY = location[1];
        int overlap = viewY + view.getHeight() - this.visibleFrame.bottom;
        SwipeLayout sl;
        if (overlap > 0) {
            float targetY = (float)(-overlap);
            sl = this.swipeLayout;
            if (sl != null) {
                this.animateTranslation(sl.getTranslationY() + targetY);
            }
        } else if (overlap < 0) {
            float targetY = (float)(-overlap);
            sl = this.swipeLayout;
            if (sl != null) {
                this.animateTranslation(sl.getTranslationY() + targetY);
            }
        }

    }

    /**
     * Targets above 0 are clamped to 0, so the layout only moves up from rest. A running animation
     * is cancelled and the new one starts from the current offset, so repeated calls do not jump;
     * an equal target skips animating.
     */
    public final void animateTranslation(float targetY) {
        SwipeLayout sl = this.swipeLayout;
        if (sl != null) {
            targetY = Math.min(targetY, 0.0F);
            if (this.animator != null) {
                this.animator.cancel();
            }

            float currentY = this.swipeLayout.getTranslationY();
            if (currentY != targetY) {
                this.animator = ObjectAnimator.ofFloat(sl, "translationY", new float[]{currentY, targetY});
                this.animator.setInterpolator(new DecelerateInterpolator());
                this.animator.setDuration(this.animDuration);
                this.animator.start();
            }

        }
    }

    /**
     * Each non-null view is mapped to target, or to itself when target is null, so no stored value
     * is null. With no views, target replaces focusOverride, and null clears it.
     */
    public final void setFocusRedirect(View target, View... focusables) {
        if (focusables.length > 0) {
            View[] views = focusables;
            int count = focusables.length;

            for(int index = 0; index < count; ++index) {
                View view = views[index];
                if (view != null) {
                    if (target != null) {
                        this.focusRedirects.put(view, target);
                    } else {
                        this.focusRedirects.put(view, view);
                    }
                }
            }

        } else {
            this.focusOverride = target;
        }
    }

    @Override
    public final void onGlobalLayout() {
        this.rootView.getWindowVisibleDisplayFrame(this.visibleFrame);
        int displayHeight = this.visibleFrame.height();
        int rootHeight = this.rootView.getHeight();
        int diff = rootHeight - displayHeight;
        // A gap counts as no keyboard only when it is at most a quarter of the root and at most
        // maxShift. With a 2000-pixel root, a 1200 frame gives 800, above 500, so it is kept; a
        // 1900 frame gives 100, which becomes 0 when maxShift is at least 100.
        if (diff <= rootHeight / 4 && diff <= this.maxShift) {
            diff = 0;
        }

        boolean shownBefore = this.keyboardHeight > 0;
        boolean shownNow = diff > 0;
        int prev = this.keyboardHeight;
        this.keyboardHeight = diff;
        Iterator iterator;
        DialogCompanion layerDialog;
        // A show or hide change sends the host the new height or 0, and a resize while shown sends
        // the new height. limitScrollHeight runs once for each list entry, always with the same
        // arguments.
        if (shownBefore != shownNow) {
            DialogLayer dialogLayer;
            ArrayList dialogLayers;
            if (this.dialogHost != null) {
                DiaryActionHandler action;
                if (diff > 0) {
                    action = this.dialogHost;
                    dialogLayer = (DialogLayer)action.target;
                    dialogLayers = dialogLayer.Q_3().f;
                    if (dialogLayers != null) {
                        iterator = dialogLayers.iterator();

                        while(iterator.hasNext()) {
                            layerDialog = (DialogCompanion)iterator.next();
                            layerDialog.getClass();
                            AppDialogs.limitScrollHeight((DialogLayer)action.target, diff);
                        }
                    }
                } else {
                    action = this.dialogHost;
                    dialogLayer = (DialogLayer)action.target;
                    dialogLayers = dialogLayer.Q_3().f;
                    if (dialogLayers != null) {
                        iterator = dialogLayers.iterator();

                        while(iterator.hasNext()) {
                            layerDialog = (DialogCompanion)iterator.next();
                            layerDialog.getClass();
                            AppDialogs.limitScrollHeight((DialogLayer)action.target, 0);
                        }
                    }
                }
            }
        } else if (prev != diff && this.dialogHost != null) {
            DiaryActionHandler action = this.dialogHost;
            DialogLayer dialogLayer = (DialogLayer)action.target;
            ArrayList dialogLayers = dialogLayer.Q_3().f;
            if (dialogLayers != null) {
                iterator = dialogLayers.iterator();

                while(iterator.hasNext()) {
                    layerDialog = (DialogCompanion)iterator.next();
                    layerDialog.getClass();
                    AppDialogs.limitScrollHeight((DialogLayer)action.target, diff);
                }
            }
        }

        if (this.swipeLayout != null) {
            // Drops any pending delayed callback before adjusting at once, so a stale post does
            // not run after this pass.
            this.rootView.removeCallbacks(this.scrollRunnable);
            this.adjustForFocus();
        }

    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (this.keyboardHeight > 0 && this.swipeLayout != null) {
            // Posted only while the keyboard is up and a layout is attached; the next layout pass
            // can remove it before the 100 ms end.
            this.rootView.postDelayed(this.scrollRunnable, 100);
        }

    }
}
