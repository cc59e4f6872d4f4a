package com.lp.diary.time.lock.feature.editor.style;

import entries.EntryList;

import com.bumptech.glide.d_2;

public enum DiaryMetadataField {
    /**
     * Ids differ from names here: MOOD is "moods" and NOTEBOOK is "books", so look fields up by
     * getId, not valueOf.
     */
    MOOD("moods"),
    WEATHER("weather"),
    WORDS("words"),
    NOTEBOOK("books"),
    TAGS("tags"),
    LOCATION("location");

    private static final EntryList $ENTRIES = d_2.m(values());
    public static final FieldIdLookup Companion = new FieldIdLookup();
    private final String id;

    DiaryMetadataField(String str) {
        this.id = str;
    }

    public static EntryList getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
