/*
 * Enum of two constants, with entries giving a Kotlin EnumEntries list of them in declaration
 * order.
 */
package com.lp.diary.time.lock.feature.sync;


import kotlin.enums.EnumEntries;

public enum ReviewSyncDirection {

    UPLOAD,

    DOWNLOAD;

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
