package dev.livemedia.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Two live targets, then still image and video; ordinal() follows this order.
 */
public enum ExportTarget {
    LIVE_DEVICE,
    LIVE_GOOGLE,
    STILL_IMAGE,
    VIDEO;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
