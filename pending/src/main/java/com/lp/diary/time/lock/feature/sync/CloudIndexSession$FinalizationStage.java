package com.lp.diary.time.lock.feature.sync;

import com.bumptech.glide.d_2;

import enums.EnumEntries;

/**
 * Declared order fixes the ordinals: PREPARING 0, SAVING 1, FINISHING 2.
 */
public enum CloudIndexSession$FinalizationStage {

    PREPARING,
    SAVING,
    FINISHING;

    private static final EnumEntries entries = d_2.m(CloudIndexSession$FinalizationStage.values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
