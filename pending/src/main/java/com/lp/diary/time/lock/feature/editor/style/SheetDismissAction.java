package com.lp.diary.time.lock.feature.editor.style;

import results.UnitResult;
import callbacks.VoidCallback;

public final class SheetDismissAction implements VoidCallback {

    public final int index;

    public final DiaryAttributeDialog sheet;

    public SheetDismissAction(DiaryAttributeDialog diaryAttributeDialog, int i) {
        this.index = i;
        this.sheet = diaryAttributeDialog;
    }

    @Override
    public final Object invoke() {
        // Index 0 is the back path and any other the confirm path; both do nothing while the sheet
        // is busy.
        switch (this.index) {
            case 0:
                {
                    DiaryAttributeDialog sheet = this.sheet;
                    if (!sheet.busy) {
                        // Without a custom back action the sheet just dismisses.
                        VoidCallback backAction = sheet.onBackPressedAction;
                        if (backAction != null) {
                            backAction.invoke();
                        } else {
                            sheet.dismiss();
                        }
                    }
                    return UnitResult.instance;
                }
            default:
                {
                    DiaryAttributeDialog sheet = this.sheet;
                    if (!sheet.busy) {
                        // Confirm has no fallback, so a null action does nothing.
                        VoidCallback confirmAction = sheet.onConfirmAction;
                        if (confirmAction != null) {
                            confirmAction.invoke();
                        }
                    }
                    return UnitResult.instance;
                }
        }
    }
}
