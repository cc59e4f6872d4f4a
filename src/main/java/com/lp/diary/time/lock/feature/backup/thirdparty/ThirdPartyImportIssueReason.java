/*
 * Declares four per-record issue reasons; getEntries exposes them in declaration order as a Kotlin
 * EnumEntries list built once from values().
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;


public enum ThirdPartyImportIssueReason {
    INVALID_DATE,
    MALFORMED_RECORD,
    EMPTY_RECORD,
    CONTENT_TOO_LONG;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
