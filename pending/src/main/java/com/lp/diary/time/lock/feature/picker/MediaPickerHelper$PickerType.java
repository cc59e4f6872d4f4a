package com.lp.diary.time.lock.feature.picker;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Which picker to open: images and videos together, or audio alone.
 */
public enum MediaPickerHelper$PickerType {
    IMAGE_VIDEO,
    AUDIO;

    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
