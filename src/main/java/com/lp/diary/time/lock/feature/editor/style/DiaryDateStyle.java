/*
 * Two date display styles, each carrying a fixed string id read through getId. Entries are cached
 * in declaration order.
 */
package com.lp.diary.time.lock.feature.editor.style;

import kotlin.enums.EnumEntries;


public enum DiaryDateStyle {
    CLASSIC("classic"),
    FLOW("flow");

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final DiaryDateStyleCompanion Companion = new DiaryDateStyleCompanion();
    private final String id;

    /**
     * Each constant's id is its lowercase name, so the ids are distinct.
     */
    DiaryDateStyle(String str) {
        this.id = str;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
