/*
 * Enum of nine constants, with entries built once from values() as a Kotlin EnumEntries list in
 * declaration order.
 */
package com.lp.diary.time.lock.feature.sync;


import kotlin.enums.EnumEntries;

public enum DiffType {
    ADDED_CLOUD,
    ADDED_LOCATION,
    UPDATED_CLOUD,
    UPDATED_LOCATION,
    DELETED_CLOUD,
    DELETED_LOCATION,
    TRASH_LOCATION,
    TRASH_CLOUD,
    SAME;

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(DiffType.values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
