/*
 * Two login targets, also exposed as a Kotlin EnumEntries list that is built once from values()
 * when the class loads.
 */
package com.lp.diff.common.bridge;

import kotlin.enums.EnumEntries;


public enum CHLoginTarget {
    CHINA_LOGIN,
    EMAIL_LOGIN;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
