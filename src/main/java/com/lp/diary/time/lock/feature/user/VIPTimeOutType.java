/*
 * Enumerates three timeout states and exposes them as an EnumEntries list.
 */
package com.lp.diary.time.lock.feature.user;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum VIPTimeOutType {
    NONE,
    TIMEOUI,
    WILL_TIMEOUT;
    
    /**
     * Built once from values(); getEntries returns this instance.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
