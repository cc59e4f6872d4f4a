package com.lp.diary.time.lock.feature.sync.snapshot;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum ItemStatus {
    /**
     * Declaration order fixes the ordinals the switch tables rely on.
     */
    PENDING, PROCESSING, SUCCESS, FAILED;

    /**
     * Built once from values() and shared by every caller.
     */
    private static final EnumEntries<ItemStatus> ENTRIES = d_2.m(values());

    public static EnumEntries<ItemStatus> getEntries() {
        return ENTRIES;
    }
}
