/*
 * Builds a lookup from export status ordinals to small case numbers: READY maps to 1, CANCELLING
 * to 2, every other status to 0.
 */
package app.dialog2;


public abstract class ExportStatusSwitch {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status;

    static {
        int[] iArr = new int[PdfExporter.Status.values().length];
        // A constant absent at runtime just leaves its slot 0.
        try {
            iArr[PdfExporter.Status.READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[PdfExporter.Status.CANCELLING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status = iArr;
    }
}
