/*
 * Routes clicks to the location panel: id 0 starts locating unless the panel's dialog is busy, and
 * any other id submits the panel's action.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.view.View;

public final class EditorClickListener implements View.OnClickListener {

    public final int id;

    public final LocationPickerPanel panel;

    public EditorClickListener(LocationPickerPanel locationPickerPanel, int i) {
        this.id = i;
        this.panel = locationPickerPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                Object obj = this.panel;
                LocationPickerPanel locationPickerPanel = (LocationPickerPanel) obj;
                // Clicks are ignored while the panel is busy.
                if (locationPickerPanel.dialog.busy) {
                    return;
                }
                ((LocationPickerPanel) obj).startLocating();
                return;
            // Unlike case 0, this branch does not check the busy flag before calling submitAction.
            default:
                ((LocationPickerPanel) this.panel).submitAction();
                return;
        }
    }
}
