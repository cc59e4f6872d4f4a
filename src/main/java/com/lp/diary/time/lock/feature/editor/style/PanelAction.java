/*
 * Runs one of four panel actions chosen by index. Index 0 closes the dialog while a tag is being
 * added and otherwise commits the selection, and index 1 hides the keyboard. Index 2 enters
 * tag-adding mode, and any other index finishes the new tag and leaves that mode.
 */
package com.lp.diary.time.lock.feature.editor.style;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PanelAction implements Function0 {

    public final int index;

    public final StylePanel panel;

    public PanelAction(StylePanel stylePanel, int i) {
        this.index = i;
        this.panel = stylePanel;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                {
                    StylePanel panel = this.panel;
                    if (panel.isAddingTag) {
                        panel.dialog.dismiss();
                    } else {
                        panel.commitSelection();
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                this.panel.hideKeyboard();
                return Unit.INSTANCE;
            case 2:
                {
                    StylePanel panel = this.panel;
                    // The flag is set before renderTagList so the list redraws in adding mode.
                    panel.isAddingTag = true;
                    panel.renderTagList();
                    return Unit.INSTANCE;
                }
            default:
                {
                    StylePanel panel = this.panel;
                    // finishAddingTag runs while the flag is still true; the flag is cleared only
                    // afterward, before the redraw.
                    panel.finishAddingTag();
                    panel.isAddingTag = false;
                    panel.renderTagList();
                    return Unit.INSTANCE;
                }
        }
    }
}
