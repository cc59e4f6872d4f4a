/*
 * Enum of three constants, with entries exposing them as a Kotlin EnumEntries list in declaration
 * order.
 */
package com.lp.diary.time.lock.feature.sync;


import kotlin.enums.EnumEntries;

public enum ReviewSyncAction {

    UPLOAD,

    DOWNLOAD,

    MERGE;

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
