package com.lp.diary.time.lock.feature.global;

import Ze.a_2;

import app.background.FontSizeCompanion;

import com.bumptech.glide.d_2;

/**
 * Each level carries an explicit index, so reordering the constants changes ordinal() but not
 * getIndex().
 */
public enum CardFontSizeConfig$FontSizeLevel {
    SMALL(0),
    MEDIUM(1),
    LARGE(2);
    
    public static final FontSizeCompanion Companion = new FontSizeCompanion();
    private static final a_2 $ENTRIES = d_2.m(values());

    private final int index;

    CardFontSizeConfig$FontSizeLevel(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
