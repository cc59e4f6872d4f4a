package dev.obtafen.core;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Two list styles; BULLET has ordinal 0 and CHECKBOX ordinal 1.
 */
public enum NotebookListItem$Kind {
    BULLET, CHECKBOX;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
