package com.lp.diary.time.lock.feature.editor.style;

import entries.EntryList;

import com.bumptech.glide.d_2;

public enum DiaryDateStyle {
    CLASSIC("classic"),
    FLOW("flow");

    private static final EntryList $ENTRIES = d_2.m(values());
    public static final DiaryDateStyleCompanion Companion = new DiaryDateStyleCompanion();
    /**
     * Each style carries a lowercase id separate from its constant name; getId returns it.
     */
    private final String id;

    DiaryDateStyle(String str) {
        this.id = str;
    }

    public static EntryList getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
