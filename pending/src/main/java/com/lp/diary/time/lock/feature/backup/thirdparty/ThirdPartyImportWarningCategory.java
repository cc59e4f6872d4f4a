package com.lp.diary.time.lock.feature.backup.thirdparty;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * INVALID_TIME, HTML_FALLBACK and UNKNOWN_FIELDS also appear by name in
 * ThirdPartyImportWarningReason.
 */
public enum ThirdPartyImportWarningCategory {
    INVALID_TIME,
    HTML_FALLBACK,
    MOOD_OR_TAG_NORMALIZED,
    PACKAGE_METADATA,
    UNKNOWN_FIELDS,
    MEDIA_UNAVAILABLE,
    MEDIA_INVALID,
    MEDIA_LIMIT;

    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
