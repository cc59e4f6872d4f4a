package com.lp.diary.time.lock.editor.premium.controller;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum MediaType {
    IMAGE,
    AUDIO,
    VIDEO,
    DOCUMENT,
    FILE;

    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
