/*
 * Two page layouts, lines and compact, each with a fixed string id read through getId. Entries are
 * cached in declaration order for iteration.
 */
package com.lp.diary.time.lock.feature.editor.style;

import kotlin.enums.EnumEntries;


public enum DiaryPageStyle {
    LINES("lines"),
    COMPACT("compact");

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final DiaryPageStyleCompanion Companion = new DiaryPageStyleCompanion();
    private final String id;

    DiaryPageStyle(String str) {
        this.id = str;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
