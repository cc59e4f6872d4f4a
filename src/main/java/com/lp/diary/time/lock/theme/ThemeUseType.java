package com.lp.diary.time.lock.theme;

import kotlin.enums.EnumEntries;


/**
 * Three theme access kinds, also exposed in declaration order as Kotlin EnumEntries.
 */
public enum ThemeUseType {
    FREE,
    CHALLENGE,
    PREMIUM;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
