package com.lp.diary.time.lock.feature.sync;

import com.bumptech.glide.d_2;

import enums.EnumEntries;

/**
 * UPLOAD is ordinal 0 and DOWNLOAD is 1; reordering shifts any ordinal-based table.
 */
public enum ReviewSyncDirection {

    UPLOAD,

    DOWNLOAD;

    private static final EnumEntries entries = d_2.m(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
