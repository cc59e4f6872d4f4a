package dev.obtafen.core;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * AUTO is declared first, so its ordinal is 0.
 */
public enum A5MediaMetadata$Intent {
    AUTO, PHOTO, DOCUMENT, LONG_SCREENSHOT;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
