/*
 * Click listener whose every kind branch returns without acting, so attaching it makes a view
 * clickable while a click has no effect.
 */
package app.notebook.ui;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public final int kind;

    public EmptyClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }
}
