/*
 * Click listener that holds a dialog and an integer kind, both set once at construction and
 * exposed as public final fields. onClick reads only these two fields and closes the dialog.
 */
package app.notebook.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Every kind, including unknown ones, dismisses the dialog on click. The clicked view is ignored.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The cases differ only in their label. None of them reads the clicked view, and each one
        // makes the same dismiss call before returning.
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
