package dev.mediapicker.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * IMAGE_AND_VIDEO is its own constant, not IMAGE and VIDEO combined.
 */
public enum MediaKind {
    IMAGE, VIDEO, IMAGE_AND_VIDEO, AUDIO;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
