/*
 * Enum of five picker actions, SELECT through BROWSE_MEDIA; getEntries returns the constants as a
 * Kotlin EnumEntries list built once at class load.
 */
package dev.mediapicker.kit;

import kotlin.enums.EnumEntries;


public enum PickerAction {
    SELECT, FILES, TAKE_PHOTO, RECORD_VIDEO, BROWSE_MEDIA;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
