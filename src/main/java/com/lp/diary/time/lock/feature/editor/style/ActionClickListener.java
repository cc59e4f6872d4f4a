/*
 * Runs a stored callback when a view is clicked, but only while the given panel's dialog is not
 * busy. The panel and the callback are fixed at construction. Each click reads the dialog's busy
 * flag afresh, so a click made during a busy period is dropped rather than queued.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects a branch in onClick; every branch applies the same busy check and the same callback,
     * so any value gives the same behaviour.
     */
    public final int id;

    public final LocationPickerPanel panel;

    public final Function0 callback;

    public ActionClickListener(LocationPickerPanel locationPickerPanel, Function0 voidCallback, int i) {
        this.id = i;
        this.panel = locationPickerPanel;
        this.callback = voidCallback;
    }

    @Override
    public final void onClick(View view) {
        int i = this.id;
        Function0 voidCallback = this.callback;
        switch (i) {
            case 0:
                Object obj = this.panel;
                LocationPickerPanel locationPickerPanel = (LocationPickerPanel) obj;
                // The flag is read at click time, so a dialog that became busy after this listener
                // was attached still blocks the callback.
                if (locationPickerPanel.dialog.busy) {
                    return;
                }
                voidCallback.invoke();
                return;
            case 1:
                if (((LocationPickerPanel) this.panel).dialog.busy) {
                    return;
                }
                voidCallback.invoke();
                return;
            case 2:
                Object obj2 = this.panel;
                LocationPickerPanel locationPickerPanel2 = (LocationPickerPanel) obj2;
                if (locationPickerPanel2.dialog.busy) {
                    return;
                }
                voidCallback.invoke();
                return;
            default:
                Object obj3 = this.panel;
                LocationPickerPanel locationPickerPanel3 = (LocationPickerPanel) obj3;
                if (locationPickerPanel3.dialog.busy) {
                    return;
                }
                voidCallback.invoke();
                return;
        }
    }
}
