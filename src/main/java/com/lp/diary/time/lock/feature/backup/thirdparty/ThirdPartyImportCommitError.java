/*
 * Declares six commit error codes; reordering the constants changes their ordinal values and the
 * order that getEntries returns, which wraps values() once at class load.
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;


/**
 * The first three constants share their names with ThirdPartyImportMappingPolicy.BlockReason.
 */
public enum ThirdPartyImportCommitError {
    PREMIUM_REQUIRED,
    MOOD_LIMIT,
    TAG_LIMIT,
    MAPPING_CHANGED,
    STORAGE_ERROR,
    DATABASE_ERROR;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
