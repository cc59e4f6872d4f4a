package com.lp.diary.time.lock.feature.backup.thirdparty;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Declaration order fixes each constant's ordinal; inserting one shifts later ordinals.
 */
public enum ThirdPartyContentDecision {
    PLAIN_TEXT,
    SAFE_RICH_TEXT,
    HTML_FALLBACK;

    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
