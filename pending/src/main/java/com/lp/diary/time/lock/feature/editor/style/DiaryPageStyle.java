package com.lp.diary.time.lock.feature.editor.style;

import entries.EntryList;

import com.bumptech.glide.d_2;

/**
 * Each page style carries a lowercase id, returned by getId, separate from its constant name.
 */
public enum DiaryPageStyle {
    LINES("lines"),
    COMPACT("compact");

    private static final EntryList $ENTRIES = d_2.m(values());
    public static final DiaryPageStyleCompanion Companion = new DiaryPageStyleCompanion();
    private final String id;

    DiaryPageStyle(String str) {
        this.id = str;
    }

    public static EntryList getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
