/*
 * Click listener that dismisses its bottom sheet dialog. Each kind value does the same thing.
 */
package com.lp.diary.time.lock.feature.backup;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final BottomSheetDialog dialog;

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0:
                this.dialog.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }

    public DismissClickListener(BottomSheetDialog bottomSheetDialog, int i) {
        this.kind = i;
        this.dialog = bottomSheetDialog;
    }
}
