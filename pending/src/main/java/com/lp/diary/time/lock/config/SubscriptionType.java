package com.lp.diary.time.lock.config;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * 订阅类型枚举
 */
public enum SubscriptionType {
    NONE,           // 未订阅
    MONTHLY,        // 月度订阅
    YEARLY,         // 年度订阅
    LIFETIME,       // 永久订阅
    TRIAL;          // 试用订阅

    /**
     * Built once from values() when the class initializes; getEntries hands back this same object
     * every call.
     */
    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
