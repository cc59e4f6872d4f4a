package com.lp.diary.time.lock.feature.picker;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * States a media import can report; values() returns them in this declaration order.
 */
public enum TeltaDorOutcome {
    IN_PROGRESS,
    SUCCESS,
    FAILED,
    PARTIAL_FAILURE,
    CANCELLED,
    REJECTED,
    INTERRUPTED;

    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
