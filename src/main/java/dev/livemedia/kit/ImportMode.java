/*
 * Enum of the two import modes, KEEP_LIVE and STILL_ONLY, which getEntries lists in declaration
 * order as Kotlin EnumEntries.
 */
package dev.livemedia.kit;

import kotlin.enums.EnumEntries;


public enum ImportMode {
    KEEP_LIVE, STILL_ONLY;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
