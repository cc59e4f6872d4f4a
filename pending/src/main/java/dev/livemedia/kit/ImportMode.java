package dev.livemedia.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Two modes; KEEP_LIVE has ordinal 0 and STILL_ONLY has ordinal 1.
 */
public enum ImportMode {
    KEEP_LIVE, STILL_ONLY;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
