package dev.livemedia.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * ANDROID has ordinal 0 and HARMONY_COMPAT ordinal 1, as declared.
 */
public enum MediaRuntime {
    ANDROID,
    HARMONY_COMPAT;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
