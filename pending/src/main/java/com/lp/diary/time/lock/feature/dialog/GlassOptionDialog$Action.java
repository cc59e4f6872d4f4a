package com.lp.diary.time.lock.feature.dialog;

import entries.EntryList;

import com.bumptech.glide.d_2;

/**
 * getEntries returns one list built from values() when the class loads.
 */
public enum GlassOptionDialog$Action {
    Close,
    Cancel,
    Confirm;

    private static final EntryList $ENTRIES = d_2.m(values());

    public static EntryList getEntries() {
        return $ENTRIES;
    }
}
