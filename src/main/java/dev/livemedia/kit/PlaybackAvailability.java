/*
 * Enum of four playback availability states, STATIC through UNSUPPORTED; getEntries returns them
 * in declaration order as a cached EnumEntries list.
 */
package dev.livemedia.kit;

import kotlin.enums.EnumEntries;


public enum PlaybackAvailability {
    STATIC,
    READY,
    MISSING_RESOURCE,
    UNSUPPORTED;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
