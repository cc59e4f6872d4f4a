/*
 * Enum of four export targets, two live variants plus STILL_IMAGE and VIDEO; getEntries returns
 * them as cached Kotlin EnumEntries.
 */
package dev.livemedia.kit;

import kotlin.enums.EnumEntries;


public enum ExportTarget {
    LIVE_DEVICE,
    LIVE_GOOGLE,
    STILL_IMAGE,
    VIDEO;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
