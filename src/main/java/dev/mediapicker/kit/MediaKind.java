/*
 * Enum of four media kinds, with IMAGE_AND_VIDEO as its own constant rather than a mix of flags;
 * getEntries lists them in order.
 */
package dev.mediapicker.kit;

import kotlin.enums.EnumEntries;


public enum MediaKind {
    IMAGE, VIDEO, IMAGE_AND_VIDEO, AUDIO;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
