package com.lp.diary.time.lock.feature.filter;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal-based lookups.
 */
public enum AttributeFilterSelectionView$Kind {
    PLACE,
    TAG,
    MOOD,
    WEATHER;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
