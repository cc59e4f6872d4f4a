/*
 * Enum of seven picker sources; getEntries returns them as cached Kotlin EnumEntries in
 * declaration order, so reordering the constants changes both that list and their ordinals.
 */
package dev.mediapicker.kit;

import kotlin.enums.EnumEntries;


public enum PickerSource {
    VIVO_GALLERY,
    PHOTO_PICKER,
    DOCUMENTS,
    CAMERA,
    OEM_GALLERY,
    GMS_PHOTO_PICKER,
    GET_CONTENT;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
