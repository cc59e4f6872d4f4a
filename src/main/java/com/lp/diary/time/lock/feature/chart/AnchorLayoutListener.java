/*
 * On each global layout pass, compares the popup's anchor and content against values saved when
 * this listener was built. It calls k() on the x_2 holder as soon as anything differs.
 * PopupDismissListener removes this listener from the observer when the popup closes.
 */
package com.lp.diary.time.lock.feature.chart;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.work.impl.model.x_2;

import java.util.Arrays;

public final class AnchorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View anchorView;

    /**
     * The on-screen x and y to compare against; a change in either triggers the call.
     */
    public final int[] anchorLocation;

    public final View contentView;

    /**
     * contentWidth and contentHeight are the expected content size; any change in width or height
     * triggers the call.
     */
    public final int contentWidth;

    public final int contentHeight;

    public final x_2 popupHolder;


    public AnchorLayoutListener(View anchorView, int[] anchorLocation, View contentView, int contentWidth, int contentHeight, x_2 popupHolder) {
        this.anchorView = anchorView;
        this.anchorLocation = anchorLocation;
        this.contentView = contentView;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.popupHolder = popupHolder;
    }

    @Override
    public final void onGlobalLayout() {
        int[] currentLocation = new int[2];
        anchorView.getLocationOnScreen(currentLocation);

        // Any single condition is enough, e.g. an anchor scrolled by 1px gives a different
        // location and leads to popupHolder.k().
        boolean shouldDismiss = !anchorView.isAttachedToWindow() ||
                !anchorView.isShown() ||
                !Arrays.equals(currentLocation, anchorLocation) ||
                contentView.getWidth() != contentWidth ||
                contentView.getHeight() != contentHeight;

        if (shouldDismiss) {
            popupHolder.k();
        }
    }
}
