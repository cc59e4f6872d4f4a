package com.lp.diary.time.lock.feature.timeline.style;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum CardPosStyle {

    CENTER_IN_H, RIGHT;
    /**
     * Built once when the enum loads, so every getEntries call returns this same instance.
     */
    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

}
