package dev.livemedia.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Four states; reordering them changes ordinal() and values() order.
 */
public enum PlaybackAvailability {
    STATIC,
    READY,
    MISSING_RESOURCE,
    UNSUPPORTED;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
