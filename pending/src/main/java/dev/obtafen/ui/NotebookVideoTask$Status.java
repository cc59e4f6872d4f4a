package dev.obtafen.ui;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Same six constants, in the same order, as NotebookPDFTask$Status.
 */
public enum NotebookVideoTask$Status {
    QUEUED, RUNNING, CANCELLING, READY, FAILED, CANCELLED;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
