/*
 * One listener class serves two buttons, chosen by index: index 0 reports true and any other index
 * reports false. Both paths dismiss the dialog before invoking the callback, so the callback runs
 * with the dialog already closing.
 */
package com.lp.diary.time.lock.feature.dialog;

import android.app.Dialog;
import android.view.View;

import app.callbacks.ActionDispatcher;

public final class ConfirmOrCancelClickListener implements View.OnClickListener {

    public final int index;

    public final Dialog dialog;

    public final ActionDispatcher callback;

    public ConfirmOrCancelClickListener(Dialog dialog, ActionDispatcher actionDispatcher, int i) {
        this.index = i;
        this.dialog = dialog;
        this.callback = actionDispatcher;
    }

    @Override
    public void onClick(View view) {
        switch (this.index) {
            case 0:
                this.dialog.dismiss();
                this.callback.invoke(Boolean.TRUE);
                break;
            default:
                this.dialog.dismiss();
                this.callback.invoke(Boolean.FALSE);
                break;
        }
    }
}
