package com.lp.diff.common.bridge;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum CHLoginTarget {
    CHINA_LOGIN,
    EMAIL_LOGIN;

    /**
     * Built once from values() when the class initialises; getEntries always returns this same
     * instance.
     */
    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
