/*
 * When the popup closes, removes the scroll and layout listeners registered on the anchor's
 * ViewTreeObserver. It then clears the holder's a and b fields, but only if a still refers to this
 * popup.
 */
package com.lp.diary.time.lock.feature.chart;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import androidx.work.impl.model.x_2;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final ViewTreeObserver observer;

    public final ViewTreeObserver.OnScrollChangedListener scrollListener;

    public final AnchorLayoutListener layoutListener;

    public final x_2 holder;

    public final PopupWindow popupWindow;


    public PopupDismissListener(ViewTreeObserver observer, ViewTreeObserver.OnScrollChangedListener scrollListener, AnchorLayoutListener layoutListener, x_2 holder, PopupWindow popupWindow) {
        this.observer = observer;
        this.scrollListener = scrollListener;
        this.layoutListener = layoutListener;
        this.holder = holder;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onDismiss() {
        ViewTreeObserver observer = this.observer;
        // Calling methods on a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, so removal is skipped in that case.
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(this.scrollListener);
            observer.removeOnGlobalLayoutListener(this.layoutListener);
        }
        x_2 holder = this.holder;
        // The identity check keeps dismissal of an older popup from clearing a newer popup that
        // the holder now stores.
        if (holder.a == this.popupWindow) {
            holder.a = null;
            holder.b = null;
        }
    }
}
