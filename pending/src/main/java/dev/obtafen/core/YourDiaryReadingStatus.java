package dev.obtafen.core;

import Ze.a_2;

import com.bumptech.glide.d_2;

public enum YourDiaryReadingStatus {
    /**
     * These lower-case names are exactly what name() returns.
     */
    complete, recovered, partial, unavailable;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
