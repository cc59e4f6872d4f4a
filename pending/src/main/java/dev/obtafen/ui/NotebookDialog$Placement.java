package dev.obtafen.ui;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Declaration order sets ordinal(); SHEET is 0 and CONFIRMATION is 3.
 */
public enum NotebookDialog$Placement {
    SHEET, CENTER, MENU, CONFIRMATION;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
