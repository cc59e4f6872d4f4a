/*
 * Lists the states a local backup job can report, with a cached entries list for Kotlin-style
 * enumeration.
 */
package com.lp.diary.time.lock.feature.backup.foreground;

import kotlin.enums.EnumEntries;


public enum LocalBackupStatus {
    RUNNING,
    SUCCESS,
    FAILED,
    CANCELLED,
    INTERRUPTED;

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
