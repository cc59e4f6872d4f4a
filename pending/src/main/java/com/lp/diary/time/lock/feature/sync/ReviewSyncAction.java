package com.lp.diary.time.lock.feature.sync;

import com.bumptech.glide.d_2;

import enums.EnumEntries;

/**
 * Ordinals follow declared order: UPLOAD 0, DOWNLOAD 1, MERGE 2.
 */
public enum ReviewSyncAction {

    UPLOAD,

    DOWNLOAD,

    MERGE;

    private static final EnumEntries entries = d_2.m(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
