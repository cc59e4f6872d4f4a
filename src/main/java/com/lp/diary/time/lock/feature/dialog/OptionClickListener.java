/*
 * Click handler shared by two options of a MessageDialog: index 0 dismisses with the dialog's
 * callback field, and any other index dismisses with its owner field. Both paths go through
 * dismissWithCallback, so only the function passed differs.
 */
package com.lp.diary.time.lock.feature.dialog;

import android.view.View;

public final class OptionClickListener implements View.OnClickListener {

    public final int index;

    public final MessageDialog owner;

    public OptionClickListener(MessageDialog messageDialog, int i) {
        this.index = i;
        this.owner = messageDialog;
    }

    @Override
    public void onClick(View view) {
        switch (this.index) {
            case 0:
                MessageDialog messageDialog = this.owner;
                messageDialog.dismissWithCallback(messageDialog.callback);
                break;
            default:
                MessageDialog messageDialog2 = this.owner;
                messageDialog2.dismissWithCallback(messageDialog2.owner);
                break;
        }
    }
}
