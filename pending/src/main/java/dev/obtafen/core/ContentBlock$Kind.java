package dev.obtafen.core;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * IMAGE, VIDEO and LIVE match A5MediaMetadata$Kind's three constant names.
 */
public enum ContentBlock$Kind {
    PARAGRAPH, QUOTE, CAPTION, IMAGE, VIDEO, LIVE, LIST_ITEM;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
