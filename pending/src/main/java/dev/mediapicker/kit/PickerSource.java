package dev.mediapicker.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Declaration order sets ordinal() and values() order for these sources.
 */
public enum PickerSource {
    VIVO_GALLERY,
    PHOTO_PICKER,
    DOCUMENTS,
    CAMERA,
    OEM_GALLERY,
    GMS_PHOTO_PICKER,
    GET_CONTENT;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
