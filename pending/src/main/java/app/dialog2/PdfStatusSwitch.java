package app.dialog2;

import com.lp.diary.time.lock.feature.export.PDFExportTask$Status;

public abstract class PdfStatusSwitch {
    /**
     * Maps status ordinals to switch cases: READY is 1, FAILED 2, CANCELLED 3. Other statuses stay
     * 0.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status;

    static {
        int[] iArr = new int[PDFExportTask$Status.values().length];
        try {
            iArr[PDFExportTask$Status.READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[PDFExportTask$Status.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[PDFExportTask$Status.CANCELLED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status = iArr;
    }
}
