/*
 * Runs one PdfExportDialog callback chosen by kind and always returns Unit. Kind 0 runs
 * callbackFactory only in the READY phase. Kind 1 runs onCancel. Kind 2 runs styleFactory when
 * READY and fileStore otherwise. Any other kind runs sessionFactory.
 */
package app.notebook.ui;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ExportDialogAction implements Function0<Unit> {
    public final int kind;
    public final PdfExportDialog dialog;

    public ExportDialogAction(PdfExportDialog pdfExportDialog, int kind) {
        this.kind = kind;
        this.dialog = pdfExportDialog;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                PdfExportDialog pdfExportDialog = this.dialog;
                if (pdfExportDialog.uiState.getPhase() == PdfExportDialog.Phase.READY) {
                    pdfExportDialog.callbackFactory.invoke();
                }
                return Unit.INSTANCE;
            case 1:
                this.dialog.onCancel.invoke();
                return Unit.INSTANCE;
            case 2:
                PdfExportDialog pdfExportDialog2 = this.dialog;
                if (pdfExportDialog2.uiState.getPhase() == PdfExportDialog.Phase.READY) {
                    pdfExportDialog2.styleFactory.invoke();
                } else {
                    pdfExportDialog2.fileStore.invoke();
                }
                return Unit.INSTANCE;
            default:
                this.dialog.sessionFactory.invoke();
                return Unit.INSTANCE;
        }
    }
}
