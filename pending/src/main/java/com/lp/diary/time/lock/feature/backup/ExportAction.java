package com.lp.diary.time.lock.feature.backup;

import app.bridge2.MoodDataAccess;

/**
 * Action 0 launches ExportDiaryLambda and 1 launches ExportDiariesCoroutine. Action 2 closes the
 * PDF dialogs, and any other value drops the last file path and the export state.
 */
public final class ExportAction implements gf.a_2 {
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
                Se.q_2 unit = Se.q_2.a;
                ExportActivity exportActivity = activity;
                int i = ExportActivity.defaultFlag;
                sf.C_2.x(androidx.lifecycle.i0_2.h(exportActivity), null, null, new ExportDiaryLambda(exportActivity, null), 3);
                return unit;
            case 1:
                Se.q_2 unit2 = Se.q_2.a;
                ExportActivity exportActivity2 = activity;
                int i2 = ExportActivity.defaultFlag;
                sf.C_2.x(androidx.lifecycle.i0_2.h(exportActivity2), null, null, new ExportDiariesCoroutine(exportActivity2, null), 3);
                return unit2;
            case 2:
                Se.q_2 unit3 = Se.q_2.a;
                ExportActivity exportActivity3 = activity;
                int i3 = ExportActivity.defaultFlag;
                // The null check lets this run when no status controller exists. The reference is
                // dropped afterwards either way.
                exportActivity3.getViewModel().pdfDialogShowing = false;
                MoodDataAccess moodDataAccess = exportActivity3.pdfStatusController;
                if (moodDataAccess != null) {
                    moodDataAccess.dismissDialogs();
                }
                exportActivity3.pdfStatusController = null;
                // Only a success state is cleared here; any other PDF status is left as it is.
                if (exportActivity3.getViewModel().pdfStatus.d() instanceof PdfExportSuccessState) {
                    exportActivity3.getViewModel().clearExportState();
                }
                return unit3;
            default:
                Se.q_2 unit4 = Se.q_2.a;
                ExportActivity exportActivity4 = activity;
                exportActivity4.lastFilePath = null;
                exportActivity4.getViewModel().clearExportState();
                return unit4;
        }
    }
}
