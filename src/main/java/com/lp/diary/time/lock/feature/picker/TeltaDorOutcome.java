/*
 * Lists the states an attempt can end in, from still running through success to several failure
 * kinds, and getEntries returns the constants as a list built once in declaration order.
 */
package com.lp.diary.time.lock.feature.picker;

import kotlin.enums.EnumEntries;


public enum TeltaDorOutcome {
    IN_PROGRESS,
    SUCCESS,
    FAILED,
    PARTIAL_FAILURE,
    CANCELLED,
    REJECTED,
    INTERRUPTED;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
