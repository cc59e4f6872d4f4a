/*
 * Closes a popup on touches outside it, except touches that land on the visible anchor view. Those
 * are consumed and leave the popup open.
 */
package com.lp.diary.time.lock.feature.chart;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupOutsideTouchListener implements View.OnTouchListener {
    public final View anchorView;
    public final PopupWindow popupWindow;

    public PopupOutsideTouchListener(View anchorView, PopupWindow popupWindow) {
        this.anchorView = anchorView;
        this.popupWindow = popupWindow;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_OUTSIDE is handled; every other event returns false so normal touch handling
        // continues.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Rect anchorRectInRoot = new Rect();
            boolean visible = this.anchorView.getGlobalVisibleRect(anchorRectInRoot);

            View decorView = this.anchorView.getRootView();
            int[] decorViewLocation = new int[2];
            decorView.getLocationOnScreen(decorViewLocation);

            // getGlobalVisibleRect gives coordinates relative to the root view, and adding the
            // root's screen offset converts them to the screen space of getRawX/getRawY, e.g. root
            // at y 80 and rect top 20 give screen top 100.
            anchorRectInRoot.offset(decorViewLocation[0], decorViewLocation[1]);

            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();

            // When the anchor is not visible, visible is false and every outside touch dismisses
            // the popup.
            if (visible && anchorRectInRoot.contains(rawX, rawY)) {
                return true;
            }

            this.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
