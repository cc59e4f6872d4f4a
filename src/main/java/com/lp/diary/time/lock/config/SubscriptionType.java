/*
 * Enumerates five subscription kinds, NONE through TRIAL, and exposes them through getEntries as a
 * Kotlin EnumEntries list built once from values().
 */
package com.lp.diary.time.lock.config;

import kotlin.enums.EnumEntries;


/**
 * 订阅类型枚举
 */
public enum SubscriptionType {
    NONE,           // 未订阅
    MONTHLY,        // 月度订阅
    YEARLY,         // 年度订阅
    LIFETIME,       // 永久订阅
    TRIAL;          // 试用订阅

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
