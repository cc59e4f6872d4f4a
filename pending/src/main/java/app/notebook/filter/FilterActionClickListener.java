/*
 * Runs the click action for an AttributeFilterPanel, chosen by kind: kind 0 empties the panel's
 * selectedIds and then notifies the panel that its selection changed, and every other kind makes
 * the panel start loading.
 */
package app.notebook.filter;

import android.view.View;

public final class FilterActionClickListener implements View.OnClickListener {
    public final int kind;
    public final AttributeFilterPanel owner;

    public FilterActionClickListener(AttributeFilterPanel attributeFilterPanel, int i) {
        this.kind = i;
        this.owner = attributeFilterPanel;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        AttributeFilterPanel attributeFilterPanel = this.owner;
        switch (i) {
            case 0:
                // The clear comes first so the notification reports an empty selection.
                attributeFilterPanel.selectedIds.clear();
                attributeFilterPanel.notifySelectionChanged();
                return;
            default:
                int i2 = AttributeFilterPanel.DEFAULT_FLAG;
                attributeFilterPanel.startLoading();
                return;
        }
    }
}
