/*
 * Performs one export-screen step on an ExportActivity, chosen by action. Actions 0 and 1 launch
 * ExportDiaryLambda or ExportDiariesCoroutine in the activity's lifecycle scope. Action 2 backs
 * out of a PDF request, and any other value drops the last file path and discards the export.
 * Every branch returns Unit.
 */
package com.lp.diary.time.lock.feature.backup;

import app.bridge2.MoodDataAccess;
import app.dialog2.ExportState;

public final class ExportAction implements kotlin.jvm.functions.Function0 {
    public final int action;
    public final ExportActivity activity;

    public ExportAction(ExportActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0:
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                ExportActivity exportActivity = activity;
                // The lifecycle scope cancels these coroutines when the activity is destroyed, so
                // an export started here does not outlive the screen.
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(exportActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ExportDiaryLambda(exportActivity));
                return unit;
            case 1:
                kotlin.Unit unit2 = kotlin.Unit.INSTANCE;
                ExportActivity exportActivity2 = activity;
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(exportActivity2), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ExportDiariesCoroutine(exportActivity2));
                return unit2;
            case 2:
                kotlin.Unit unit3 = kotlin.Unit.INSTANCE;
                ExportActivity exportActivity3 = activity;
                // Clears the request flag first, then dismisses and drops the status controller,
                // so nothing is left pointing at the old PDF request.
                exportActivity3.getViewModel().setPdfRequested(false);
                MoodDataAccess moodDataAccess = exportActivity3.pdfStatusController;
                // The controller may never have been set; a null one is skipped, and the field is
                // nulled either way.
                if (moodDataAccess != null) {
                    moodDataAccess.dismissDialogs();
                }
                exportActivity3.pdfStatusController = null;
                // instanceof is false for a null state, so discardExport runs only when the
                // current value is an ExportState.
                if (exportActivity3.getViewModel().getExportState().getValue() instanceof ExportState) {
                    exportActivity3.getViewModel().discardExport();
                }
                return unit3;
            // Any action other than 0, 1 or 2 lands here; unlike case 2, it discards without
            // checking the state.
            default:
                kotlin.Unit unit4 = kotlin.Unit.INSTANCE;
                ExportActivity exportActivity4 = activity;
                exportActivity4.lastFilePath = null;
                exportActivity4.getViewModel().discardExport();
                return unit4;
        }
    }
}
