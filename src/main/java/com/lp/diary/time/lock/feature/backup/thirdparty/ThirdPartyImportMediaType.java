/*
 * Declares three media types; getEntries returns them in declaration order as an EnumEntries list
 * built once at class load.
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;


public enum ThirdPartyImportMediaType {
    IMAGE,
    VIDEO,
    AUDIO;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
