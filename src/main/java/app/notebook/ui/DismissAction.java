/*
 * Wraps a Dialog as a no-argument Kotlin function, so dismissal can be handed to any code that
 * takes a Function0. kind only picks between identical branches, so no value of it throws or
 * changes the outcome.
 */
package app.notebook.ui;

import android.app.Dialog;

/**
 * Every kind behaves the same way: it dismisses the dialog and returns kotlin.Unit.INSTANCE.
 */
public final class DismissAction implements kotlin.jvm.functions.Function0 {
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
                return kotlin.Unit.INSTANCE;
            case 1:
                this.dialog.dismiss();
                return kotlin.Unit.INSTANCE;
            default:
                this.dialog.dismiss();
                return kotlin.Unit.INSTANCE;
        }
    }
}
