/*
 * Flips a Switch in response to a click on any view it is attached to. Every kind except 2 toggles
 * unconditionally. Kind 2 first checks isEnabled, so a disabled switch keeps its state even though
 * the listener still fires.
 */
package app.notebook.ui;

import android.view.View;
import android.widget.Switch;

public final class SwitchToggleListener implements View.OnClickListener {
    public final int kind;
    public final Switch switchView;

    public SwitchToggleListener(Switch switchView, int kind) {
        this.kind = kind;
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.switchView.toggle();
                return;
            case 1:
                this.switchView.toggle();
                return;
            case 2:
                if (this.switchView.isEnabled()) {
                    this.switchView.toggle();
                    return;
                }
                return;
            default:
                this.switchView.toggle();
                return;
        }
    }
}
