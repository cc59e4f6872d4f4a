package com.lp.diary.time.lock.feature.live;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * The two failure kinds the repair sheet distinguishes. Entries are cached once in a static final
 * field.
 */
public enum LiveMotionRepairSheet$Failure {
    MISMATCH,
    UNREADABLE;

    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
