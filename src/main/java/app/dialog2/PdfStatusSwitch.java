/*
 * Maps export status ordinals to case numbers: READY to 1, FAILED to 2, CANCELLED to 3, and any
 * other status to 0.
 */
package app.dialog2;


public abstract class PdfStatusSwitch {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status;

    static {
        // Sized by the enum's count, so adding statuses only adds zero slots.
        int[] iArr = new int[PdfExporter.Status.values().length];
        try {
            iArr[PdfExporter.Status.READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[PdfExporter.Status.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[PdfExporter.Status.CANCELLED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status = iArr;
    }
}
