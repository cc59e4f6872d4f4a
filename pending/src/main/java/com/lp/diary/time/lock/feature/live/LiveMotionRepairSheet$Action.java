package com.lp.diary.time.lock.feature.live;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Actions the repair sheet can offer. The entries field is a static final, so it is set once when
 * the class initializes.
 */
public enum LiveMotionRepairSheet$Action {
    PICK_VIDEO,
    USE_STILL,
    USE_REMAINING_STILLS;

    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
