/*
 * Runnable that dismisses a dialog and then invokes a callback. Both kind values behave the same
 * way.
 */
package com.lp.diary.time.lock.feature.backup;

public final class DialogDismissTask implements Runnable {
    public final int kind;
    public final android.app.Dialog dialog;
    public final kotlin.jvm.functions.Function0 callback;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The dialog is dismissed before the callback is invoked, so the callback runs
                // after dismiss has been requested.
                this.dialog.dismiss();
                this.callback.invoke();
                break;
            default:
                this.dialog.dismiss();
                this.callback.invoke();
                break;
        }
    }

    public DialogDismissTask(android.app.Dialog dialog, kotlin.jvm.functions.Function0 callback, int i) {
        this.kind = i;
        this.dialog = dialog;
        this.callback = callback;
    }
}
