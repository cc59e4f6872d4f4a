package com.lp.diary.time.lock.feature.backup;

import com.lp.diary.time.lock.feature.export.PDFExportTask;

/**
 * Switch table for {@link PDFExportTask.Status}.
 */
public abstract class PdfExportStatusMap {
    /**
     * Case numbers 1 to 6 follow QUEUED, RUNNING, READY, FAILED, CANCELLING, CANCELLED. Indexing
     * by ordinal keeps the table correct if the enum order changes. A missing constant leaves 0.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status;

    static {
        int[] table = new int[PDFExportTask.Status.values().length];
        try {
            table[PDFExportTask.Status.QUEUED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[PDFExportTask.Status.RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[PDFExportTask.Status.READY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            table[PDFExportTask.Status.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            table[PDFExportTask.Status.CANCELLING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            table[PDFExportTask.Status.CANCELLED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status = table;
    }
}
