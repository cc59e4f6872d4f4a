/*
 * Handles the PDF preview's close, previous and next buttons, chosen by mode.
 */
package com.lp.diary.time.lock.feature.backup;

import android.view.View;

public final class PdfPreviewClickListener implements View.OnClickListener {
    public final int mode;
    public final PDFPreviewActivity activity;

    public PdfPreviewClickListener(PDFPreviewActivity pDFPreviewActivity, int mode) {
        this.mode = mode;
        this.activity = pDFPreviewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PDFPreviewActivity activity = this.activity;
        // With pageIndex 3, mode 1 renders page 2 and mode 2 renders page 4; no clamping happens
        // here, so bounds are left to renderPage.
        switch (this.mode) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.renderPage(activity.pageIndex - 1);
                return;
            default:
                activity.renderPage(activity.pageIndex + 1);
                return;
        }
    }
}
