/*
 * Declares three content decisions; getEntries returns them as a Kotlin EnumEntries list built
 * once from values() at class load.
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;


public enum ThirdPartyContentDecision {
    PLAIN_TEXT,
    SAFE_RICH_TEXT,
    HTML_FALLBACK;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
