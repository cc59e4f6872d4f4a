package dev.mediapicker.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Five actions; declaration order sets ordinal() and values() order.
 */
public enum PickerAction {
    SELECT, FILES, TAKE_PHOTO, RECORD_VIDEO, BROWSE_MEDIA;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
