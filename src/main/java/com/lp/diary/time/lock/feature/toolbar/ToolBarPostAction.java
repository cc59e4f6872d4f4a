/*
 * Confirm callback for the toolbar dialogs. It posts an EditorFocusTask for the stored selection
 * onto the toolbar's message queue and returns Unit. The task kind is 3 from the first constructor
 * and 1 from the second.
 */
package com.lp.diary.time.lock.feature.toolbar;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ToolBarPostAction implements Function0 {
    public final int kind;
    public final SelectionSnapshot selection;
    public final InputToolBar toolBar;

    public ToolBarPostAction(SelectionSnapshot selectionSnapshot, InputToolBar inputToolBar) {
        this.kind = 1;
        this.selection = selectionSnapshot;
        this.toolBar = inputToolBar;
    }

    public ToolBarPostAction(InputToolBar inputToolBar, SelectionSnapshot selectionSnapshot) {
        this.kind = 0;
        this.toolBar = inputToolBar;
        this.selection = selectionSnapshot;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        InputToolBar toolBar = this.toolBar;
        SelectionSnapshot selection = this.selection;
        if (this.kind != 0) {
            // In this mode a null selection posts nothing.
            if (selection != null) {
                toolBar.post(new EditorFocusTask(toolBar, selection, 3));
            }
            return unit;
        }
        int mode = InputToolBar.MODE_NONE;
        // Posting defers the focus task until after the dialog callback has returned.
        toolBar.post(new EditorFocusTask(toolBar, selection, 1));
        return unit;
    }
}
