/*
 * Click handler for three panel controls, chosen by index: 0 clears the selection, 1 empties the
 * tag input text, and any other index launches a coroutine that loads the style list.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;


public final class PanelClickListener implements View.OnClickListener {

    public final int index;

    public final StylePanel panel;

    public PanelClickListener(StylePanel stylePanel, int i) {
        this.index = i;
        this.panel = stylePanel;
    }

    @Override
    public void onClick(View view) {
        switch (this.index) {
            case 0:
                StylePanel stylePanel = this.panel;
                // Ignored while the dialog is busy.
                if (!stylePanel.dialog.busy) {
                    stylePanel.selectedValues.clear();
                    // After clearing, a multi-column panel commits the now empty selection at
                    // once, a tags panel redraws its tag list, and other panels only refresh their
                    // checked states.
                    if (stylePanel.isMultiColumn) {
                        stylePanel.commitSelection();
                    } else if (stylePanel.isTagsField) {
                        stylePanel.renderTagList();
                    } else {
                        stylePanel.refreshSelectionStates();
                    }
                }
                break;
            case 1:
                EditText editText = this.panel.tagInput;
                // Either tagInput or its text may be null, and then there is nothing to clear.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                        break;
                    }
                }
                break;
            default:
                StylePanel stylePanel2 = this.panel;
                LoadStyleListCoroutine loadTask = new LoadStyleListCoroutine(stylePanel2, null);
                // Launched in the panel's coroutine scope with no added context and default start,
                // so it is scheduled right away.
                kotlinx.coroutines.BuildersKt.launch(stylePanel2.getCoroutineScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, loadTask);
                break;
        }
    }
}
