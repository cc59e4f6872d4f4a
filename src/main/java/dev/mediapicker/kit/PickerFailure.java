/*
 * Enum of three picker failure reasons, UNAVAILABLE, PERMISSION_DENIED and INVALID_RESULT;
 * getEntries returns them in declaration order as cached EnumEntries.
 */
package dev.mediapicker.kit;

import kotlin.enums.EnumEntries;


public enum PickerFailure {
    UNAVAILABLE, PERMISSION_DENIED, INVALID_RESULT;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
