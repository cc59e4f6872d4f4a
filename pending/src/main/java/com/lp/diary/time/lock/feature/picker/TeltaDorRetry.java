package com.lp.diary.time.lock.feature.picker;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Retry states for an import; NOT_REQUESTED marks that no retry was asked for.
 */
public enum TeltaDorRetry {
    NOT_REQUESTED,
    OFFERED,
    STARTED,
    RECOVERED,
    FAILED,
    CANCELLED,
    DECLINED,
    ABANDONED;

    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
