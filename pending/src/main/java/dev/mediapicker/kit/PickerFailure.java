package dev.mediapicker.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Three failure kinds; INVALID_RESULT is last, with ordinal 2.
 */
public enum PickerFailure {
    UNAVAILABLE, PERMISSION_DENIED, INVALID_RESULT;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
