/*
 * Enum of four reading statuses, from complete to unavailable, declared in lower camel case;
 * getEntries returns them in declaration order.
 */
package dev.obtafen.core;

import kotlin.enums.EnumEntries;


public enum YourDiaryReadingStatus {
    complete, recovered, partial, unavailable;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
