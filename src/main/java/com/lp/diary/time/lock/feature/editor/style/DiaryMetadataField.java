/*
 * Six diary metadata fields, each with a string id that can differ from its name; for example,
 * NOTEBOOK uses "books" and MOOD uses "moods".
 */
package com.lp.diary.time.lock.feature.editor.style;

import kotlin.enums.EnumEntries;


public enum DiaryMetadataField {
    MOOD("moods"),
    WEATHER("weather"),
    WORDS("words"),
    NOTEBOOK("books"),
    TAGS("tags"),
    LOCATION("location");

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final FieldIdLookup Companion = FieldIdLookup.INSTANCE;
    private final String id;

    DiaryMetadataField(String str) {
        this.id = str;
    }

    /**
     * Lookup by id is delegated to FieldIdLookup, which decides the result for an unknown id.
     */
    public static DiaryMetadataField findById(String id) {
        return FieldIdLookup.findById(id);
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
