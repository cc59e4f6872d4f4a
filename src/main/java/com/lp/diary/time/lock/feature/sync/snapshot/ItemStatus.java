/*
 * Four processing states for a snapshot item, with their Kotlin EnumEntries list cached once in
 * declaration order.
 */
package com.lp.diary.time.lock.feature.sync.snapshot;

import kotlin.enums.EnumEntries;


public enum ItemStatus {
    PENDING, PROCESSING, SUCCESS, FAILED;

    private static final EnumEntries<ItemStatus> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ItemStatus> getEntries() {
        return ENTRIES;
    }
}
