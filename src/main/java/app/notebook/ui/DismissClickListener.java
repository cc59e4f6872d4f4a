/*
 * Click listener that dismisses its NotebookDialog; both branches of kind make the same dismiss()
 * call.
 */
package app.notebook.ui;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final NotebookDialog owner;

    public DismissClickListener(NotebookDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.dismiss();
                return;
            default:
                this.owner.dismiss();
                return;
        }
    }
}
