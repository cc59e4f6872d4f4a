package com.lp.diary.time.lock.data.premium;

import com.bumptech.glide.d_2;

import enums.EnumEntries;

public enum SubscriptionType {
    NONE,
    TRIAL,
    MONTHLY,
    YEARLY,
    LIFETIME;

    /**
     * Built once at class load from values() and shared by every getEntries call.
     */
    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
