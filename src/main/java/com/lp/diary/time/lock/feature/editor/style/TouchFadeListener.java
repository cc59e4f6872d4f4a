/*
 * Touch listener for a location picker panel's views. With id 0 it swallows every touch while the
 * panel's dialog is busy and passes touches through otherwise. With any other id it gives pressed
 * feedback: a press dims the target views, lifting or cancelling fades them back, and dragging
 * outside the view restores them at once. Touches are consumed when the dialog is busy or the view
 * is disabled.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

public final class TouchFadeListener implements View.OnTouchListener {

    public final int id;

    public final LocationPickerPanel panel;

    public TouchFadeListener(LocationPickerPanel locationPickerPanel, int i) {
        this.id = i;
        this.panel = locationPickerPanel;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.id) {
            case 0:
                Object obj = this.panel;
                LocationPickerPanel locationPickerPanel = (LocationPickerPanel) obj;
                // Returning true consumes the event, so the view's own click handling does not run
                // while busy.
                return locationPickerPanel.dialog.busy;
            default:
                boolean z = ((LocationPickerPanel) this.panel).dialog.busy;
                boolean z2 = false;
                if (!z && view.isEnabled()) {
                    // A view group fades its children, any other view fades itself.
                    List list;
                    if (view instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        IntRange until = kotlin.ranges.RangesKt.until(0, viewGroup.getChildCount());
                        // Only direct children are collected, in index order; a group with no
                        // children yields an empty list, so nothing dims.
                        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(until, 10));
                        Iterator it = until.iterator();
                        while (((IntProgressionIterator) it).hasNext()) {
                            arrayList.add(viewGroup.getChildAt(((IntProgressionIterator) it).nextInt()));
                        }
                        list = arrayList;
                    } else {
                        list = kotlin.collections.CollectionsKt.listOf(view);
                    }
                    int actionMasked = motionEvent.getActionMasked();
                    // Action 0 is ACTION_DOWN; the running animation is cancelled first so an
                    // earlier fade back to 1.0 cannot overwrite the 0.55 alpha.
                    if (actionMasked == 0) {
                        Iterator it2 = list.iterator();
                        while (it2.hasNext()) {
                            View view2 = (View) it2.next();
                            view2.animate().cancel();
                            view2.setAlpha(0.55f);
                        }
                    } else if (actionMasked == 1 || actionMasked == 3) {
                        // Reached on ACTION_UP (1) or ACTION_CANCEL (3); alpha animates back to
                        // 1.0 over 120 ms.
                        Iterator it3 = list.iterator();
                        while (it3.hasNext()) {
                            ((View) it3.next()).animate().alpha(1.0f).setDuration(120L).start();
                        }
                    } else if (actionMasked == 2) {
                        // Restore full opacity once the pointer leaves the view.
                        boolean inside = false;
                        float width = view.getWidth();
                        float x = motionEvent.getX();
                        // Bounds are checked in the view's own coordinates, inclusive at both
                        // ends: with width 200, x = 200 counts as inside and x = -1 as outside.
                        if (0.0f <= x && x <= width) {
                            float height = view.getHeight();
                            float y = motionEvent.getY();
                            inside = 0.0f <= y && y <= height;
                        }
                        if (!inside) {
                            Iterator it4 = list.iterator();
                            while (it4.hasNext()) {
                                ((View) it4.next()).setAlpha(1.0f);
                            }
                        }
                    }
                    // False lets the view go on with its normal touch handling, such as performing
                    // its click.
                    return z2;
                }
                z2 = true;
                return z2;
        }
    }
}
