/*
 * Click listener that closes the given ActionDialog; both switch branches dismiss, so the mode
 * value does not change what a click does.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * 点击后自动关闭对话框的监听器
 */
public final class DismissOnClickListener implements View.OnClickListener {
    public final ActionDialog dialog;
    public final int mode;

    public DismissOnClickListener(ActionDialog actionDialog, int i) {
        this.mode = i;
        this.dialog = actionDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // ActionDialog can be assigned to Dialog, so it is a Dialog subclass and dismiss
                // is the platform call.
                Dialog dialog = this.dialog;
                dialog.dismiss();
                return;
            }
            default: {
                Dialog dialog = this.dialog;
                dialog.dismiss();
                return;
            }
        }
    }
}
