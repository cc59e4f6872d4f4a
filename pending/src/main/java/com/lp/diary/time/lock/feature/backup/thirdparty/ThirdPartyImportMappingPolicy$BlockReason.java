package com.lp.diary.time.lock.feature.backup.thirdparty;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Same three names as the first constants of ThirdPartyImportCommitError.
 */
public enum ThirdPartyImportMappingPolicy$BlockReason {
    PREMIUM_REQUIRED,
    MOOD_LIMIT,
    TAG_LIMIT;

    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
