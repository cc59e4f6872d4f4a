/*
 * Three media kinds (video, image or none), with a cached entry list for iteration.
 */
package com.lp.diary.time.lock.feature.editor.data;

import kotlin.enums.EnumEntries;


public enum MediaType {
    VIDEO,
    IMG,
    NONE;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
