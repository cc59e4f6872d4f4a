package dev.obtafen.core;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Same names as the media kinds in ContentBlock$Kind, without text kinds.
 */
public enum A5MediaMetadata$Kind {
    IMAGE, VIDEO, LIVE;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
