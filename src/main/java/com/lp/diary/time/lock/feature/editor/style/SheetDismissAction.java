/*
 * Back and confirm actions for DiaryAttributeDialog, chosen by index: 0 handles back and any other
 * index handles confirm. Both do nothing while the sheet is busy.
 */
package com.lp.diary.time.lock.feature.editor.style;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SheetDismissAction implements Function0 {

    public final int index;

    public final DiaryAttributeDialog sheet;

    public SheetDismissAction(DiaryAttributeDialog diaryAttributeDialog, int i) {
        this.index = i;
        this.sheet = diaryAttributeDialog;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                {
                    DiaryAttributeDialog sheet = this.sheet;
                    if (!sheet.busy) {
                        // A custom back action replaces the default; the sheet dismisses itself
                        // only when none is set.
                        Function0 backAction = sheet.onBackPressedAction;
                        if (backAction != null) {
                            backAction.invoke();
                        } else {
                            sheet.dismiss();
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    DiaryAttributeDialog sheet = this.sheet;
                    if (!sheet.busy) {
                        // Confirm has no fallback, so with no action set, nothing happens.
                        Function0 confirmAction = sheet.onConfirmAction;
                        if (confirmAction != null) {
                            confirmAction.invoke();
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
