/*
 * Declares eight warning categories; INVALID_TIME, HTML_FALLBACK and UNKNOWN_FIELDS share names
 * with constants of other enums here, but they are separate values of a separate type.
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;


public enum ThirdPartyImportWarningCategory {
    INVALID_TIME,
    HTML_FALLBACK,
    MOOD_OR_TAG_NORMALIZED,
    PACKAGE_METADATA,
    UNKNOWN_FIELDS,
    MEDIA_UNAVAILABLE,
    MEDIA_INVALID,
    MEDIA_LIMIT;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
