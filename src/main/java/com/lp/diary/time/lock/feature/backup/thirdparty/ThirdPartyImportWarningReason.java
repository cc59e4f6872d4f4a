/*
 * Declares twenty warning reasons; the image group has four constants, including IMAGE_TOO_LARGE,
 * while the video and audio groups have three each. getEntries returns all of them in declaration
 * order, as a Kotlin EnumEntries list built once from values().
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;


public enum ThirdPartyImportWarningReason {
    WRAPPED_DIRECTORY,
    IGNORED_METADATA,
    UNKNOWN_FIELDS,
    INVALID_TIME,
    HTML_FALLBACK,
    TAG_DELIMITER_USED,
    TAG_STRING_PRESERVED,
    EMPTY_TAG_IGNORED,
    EMPTY_MOOD_IGNORED,
    DUPLICATE_MOOD_IGNORED,
    IMAGE_MISSING,
    IMAGE_INVALID,
    IMAGE_TOO_LARGE,
    IMAGE_LIMIT,
    VIDEO_MISSING,
    VIDEO_INVALID,
    VIDEO_LIMIT,
    AUDIO_MISSING,
    AUDIO_INVALID,
    AUDIO_LIMIT;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
