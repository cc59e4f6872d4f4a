/*
 * Handles a click on an option in a bottom sheet that belongs to the third-party import flow for
 * one path string. Kind 0 closes the sheet and runs ImportFlowHandler in mode 1 with that path.
 * Any other kind closes the sheet, marks the path as unmapped in the view model's mood mappings
 * and redraws the mappings.
 */
package com.lp.diary.time.lock.feature.backup;

import androidx.appcompat.app.AppCompatDialog;

import app.backup.thirdparty.UnmappedTarget;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ImportOptionClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final BottomSheetDialog dialog;
    public final ThirdPartyImportFlowActivity activity;
    public final String path;

    @Override
    public final void onClick(android.view.View view) {
        String path = this.path;
        ThirdPartyImportFlowActivity activity = this.activity;
        AppCompatDialog bottomSheetDialog = this.dialog;
        switch (kind) {
            case 0:
                // The sheet is closed first, so any follow-up UI from the handler appears without
                // the sheet on screen.
                bottomSheetDialog.dismiss();
                new ImportFlowHandler(activity, 1).invoke(path);
                break;
            default:
                bottomSheetDialog.dismiss();
                // put replaces any earlier target for this path, so choosing this option a second
                // time changes nothing further.
                activity.getViewModel().getMoodMappings().put(path, UnmappedTarget.INSTANCE);
                // Called after the map has changed, so the redrawn list already shows the unmapped
                // target.
                activity.refreshMappings();
                break;
        }
    }

    public ImportOptionClickListener(BottomSheetDialog bottomSheetDialog, ThirdPartyImportFlowActivity thirdPartyImportFlowActivity, String str, int i) {
        this.kind = i;
        this.dialog = bottomSheetDialog;
        this.activity = thirdPartyImportFlowActivity;
        this.path = str;
    }
}
