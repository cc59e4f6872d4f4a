package dev.obtafen.core;

import Ze.a_2;

import com.bumptech.glide.d_2;

/**
 * Declared COVER through END; ordinal() and values() follow this order.
 */
public enum NotebookVideoTimeline$Phase {
    COVER, OPENING, PAGE, TURN, CLOSING, END;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
