package dev.obtafen.ui;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Three phases; CANCELLING sits between GENERATING and READY by ordinal.
 */
public enum NotebookPDFExportStatusDialog$Phase {
    GENERATING, CANCELLING, READY;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
