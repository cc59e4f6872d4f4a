/*
 * Enum naming the two media runtimes, ANDROID and HARMONY_COMPAT; getEntries returns a cached
 * Kotlin EnumEntries built from values().
 */
package dev.livemedia.kit;

import kotlin.enums.EnumEntries;


public enum MediaRuntime {
    ANDROID,
    HARMONY_COMPAT;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
