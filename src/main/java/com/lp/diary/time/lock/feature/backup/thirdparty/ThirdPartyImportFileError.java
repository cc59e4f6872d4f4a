/*
 * Declares twelve file error codes from EMPTY_FILE to UNKNOWN_ARCHIVE_ENTRY; getEntries wraps
 * values() once in a Kotlin EnumEntries list, so it keeps declaration order and is not rebuilt per
 * call.
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;


public enum ThirdPartyImportFileError {
    EMPTY_FILE,
    INSUFFICIENT_STORAGE,
    INVALID_CONTAINER,
    UNSAFE_ARCHIVE,
    ENCRYPTED_ARCHIVE,
    UNSUPPORTED_ARCHIVE,
    MISSING_MANIFEST,
    INVALID_MANIFEST,
    COUNT_MISMATCH,
    INVALID_ENCODING,
    MALFORMED_JSONL,
    UNKNOWN_ARCHIVE_ENTRY;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
