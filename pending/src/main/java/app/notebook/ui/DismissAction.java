package app.notebook.ui;

import android.app.Dialog;

/**
 * Every kind behaves the same way: it dismisses the dialog and returns Se.q_2.a.
 */
public final class DismissAction implements gf.a_2 {
    public final int kind;
    public final Dialog dialog;

    public DismissAction(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                return Se.q_2.a;
            case 1:
                this.dialog.dismiss();
                return Se.q_2.a;
            default:
                this.dialog.dismiss();
                return Se.q_2.a;
        }
    }
}
