package com.lp.diary.time.lock.feature.backup.thirdparty;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Each type has MISSING, INVALID and LIMIT reasons in ThirdPartyImportWarningReason.
 */
public enum ThirdPartyImportMediaType {
    IMAGE,
    VIDEO,
    AUDIO;

    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
