package com.lp.diary.time.lock.feature.tag;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum TagType {
    /**
     * Declaration order fixes the ordinals and the order of getEntries().
     */
    MOOD, WEATHER, LAB;

    /**
     * Built once from values() and shared by every caller.
     */
    private static final EnumEntries<TagType> ENTRIES = d_2.m(values());

    public static EnumEntries<TagType> getEntries() {
        return ENTRIES;
    }
}
