/*
 * Styles a Material bottom sheet at the moment its dialog appears. It makes the sheet container
 * transparent and flat, sets the window dim to 0.42 and opens the sheet fully expanded with the
 * collapsed state skipped. Both kind values run identical steps.
 */
package com.lp.diary.time.lock.feature.backup;

import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements android.content.DialogInterface.OnShowListener {
    public final int kind;
    public final BottomSheetDialog dialog;

    @Override
    public final void onShow(android.content.DialogInterface dialogInterface) {
        // Both branches are the same, so the kind passed to the constructor does not change what
        // happens.
        switch (kind) {
            case 0:
                BottomSheetDialog bottomSheetDialog = this.dialog;
                // design_bottom_sheet is the Material container that wraps the sheet's content.
                // Both steps are skipped if the view is not found.
                android.view.View sheetView = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (sheetView != null) {
                    // Color 0 is fully transparent, so only the content's own background,
                    // including any rounded shape, is visible.
                    sheetView.setBackgroundColor(0);
                }
                if (sheetView != null) {
                    // Removes the container's shadow, which would otherwise outline the
                    // transparent area.
                    sheetView.setElevation(0.0f);
                }
                android.view.Window window = bottomSheetDialog.getWindow();
                if (window != null) {
                    Window window2 = bottomSheetDialog.getWindow();
                    // Reads the attributes again from the window. If they are null, the dim is
                    // left unchanged.
                    WindowManager.LayoutParams attributes = window2 != null ? window2.getAttributes() : null;
                    if (attributes != null) {
                        attributes.dimAmount = 0.42f;
                    }
                    // Changes to the LayoutParams only take effect once they are passed back
                    // through setAttributes.
                    window.setAttributes(attributes);
                }
                // State 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens at full height
                // instead of peeking.
                bottomSheetDialog.getBehavior().setState(3);
                // With collapsed skipped, dragging the sheet down hides it instead of stopping at
                // the peek height.
                bottomSheetDialog.getBehavior().setSkipCollapsed(true);
                break;
            default:
                BottomSheetDialog bottomSheetDialog2 = this.dialog;
                android.view.View sheetView2 = bottomSheetDialog2.findViewById(R.id.design_bottom_sheet);
                if (sheetView2 != null) {
                    sheetView2.setBackgroundColor(0);
                }
                if (sheetView2 != null) {
                    sheetView2.setElevation(0.0f);
                }
                android.view.Window window3 = bottomSheetDialog2.getWindow();
                if (window3 != null) {
                    Window window4 = bottomSheetDialog2.getWindow();
                    WindowManager.LayoutParams attributes2 = window4 != null ? window4.getAttributes() : null;
                    if (attributes2 != null) {
                        attributes2.dimAmount = 0.42f;
                    }
                    window3.setAttributes(attributes2);
                }
                bottomSheetDialog2.getBehavior().setState(3);
                bottomSheetDialog2.getBehavior().setSkipCollapsed(true);
                break;
        }
    }

    public BottomSheetShowListener(BottomSheetDialog bottomSheetDialog, int i) {
        this.kind = i;
        this.dialog = bottomSheetDialog;
    }
}
