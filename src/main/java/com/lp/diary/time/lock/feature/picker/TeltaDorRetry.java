/*
 * Lists the stages of a retry, from never requested through offered, started and the ways it can
 * end, with getEntries giving the constants in declaration order.
 */
package com.lp.diary.time.lock.feature.picker;

import kotlin.enums.EnumEntries;


public enum TeltaDorRetry {
    NOT_REQUESTED,
    OFFERED,
    STARTED,
    RECOVERED,
    FAILED,
    CANCELLED,
    DECLINED,
    ABANDONED;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
