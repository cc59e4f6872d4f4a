/*
 * Three tag kinds, MOOD, WEATHER and LAB, with their entries cached once for getEntries.
 */
package com.lp.diary.time.lock.feature.tag;

import kotlin.enums.EnumEntries;


public enum TagType {
    MOOD, WEATHER, LAB;

    private static final EnumEntries<TagType> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TagType> getEntries() {
        return ENTRIES;
    }
}
