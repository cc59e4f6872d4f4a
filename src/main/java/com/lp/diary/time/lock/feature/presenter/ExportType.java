/*
 * Lists the export formats, each with a fixed typeIndex, TEXT as 0 and PDF as 1. Callers can use
 * the index in place of the constant.
 */
package com.lp.diary.time.lock.feature.presenter;

import app.diary.sync.EmptyHolder;

import kotlin.enums.EnumEntries;


public enum ExportType {
    TEXT(0),
    PDF(1);

    public static final EmptyHolder Companion = new EmptyHolder();
    /**
     * Kept as its own field rather than read from ordinal(), so reordering the constants does not
     * change a stored or passed index.
     */
    private final int typeIndex;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    ExportType(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getTypeIndex() {
        return this.typeIndex;
    }
}
