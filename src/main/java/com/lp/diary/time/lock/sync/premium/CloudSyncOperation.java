/*
 * Five cloud sync operation kinds, also exposed as Kotlin EnumEntries that are built once from
 * values() in declaration order.
 */
package com.lp.diary.time.lock.sync.premium;

import kotlin.enums.EnumEntries;


public enum CloudSyncOperation {
    BACKUP,
    RESTORE,
    AUTO_SYNC,
    MANUAL_SYNC,
    BULK_UPLOAD;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
