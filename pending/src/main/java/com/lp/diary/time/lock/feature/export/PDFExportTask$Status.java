package com.lp.diary.time.lock.feature.export;

import com.bumptech.glide.d_2;

import enums.EnumEntries;

/**
 * Declaration order fixes ordinal(), so inserting states shifts the later ones.
 */
public enum PDFExportTask$Status {
    QUEUED,
    RUNNING,
    CANCELLING,
    READY,
    FAILED,
    CANCELLED;

    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

}
