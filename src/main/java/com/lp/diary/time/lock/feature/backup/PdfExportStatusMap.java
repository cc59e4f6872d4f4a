/*
 * Builds, once at class load, an int table indexed by PdfExporter.Status ordinal that numbers six
 * statuses from 1 to 6.
 */
package com.lp.diary.time.lock.feature.backup;

import app.dialog2.PdfExporter;

/**
 * Switch table for {@link PdfExporter.Status}.
 */
public abstract class PdfExportStatusMap {
    /**
     * Despite the field name, the table is filled from PdfExporter.Status, so it is indexed with
     * that enum's ordinals.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status;

    static {
        // QUEUED is 1, RUNNING 2, READY 3, FAILED 4, CANCELLING 5 and CANCELLED 6; any status not
        // listed stays 0.
        int[] table = new int[PdfExporter.Status.values().length];
        try {
            table[PdfExporter.Status.QUEUED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[PdfExporter.Status.RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[PdfExporter.Status.READY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            table[PdfExporter.Status.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            table[PdfExporter.Status.CANCELLING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            table[PdfExporter.Status.CANCELLED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$export$PDFExportTask$Status = table;
    }
}
