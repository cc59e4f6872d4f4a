/*
 * Lists six feature tiers, FREE through ENTERPRISE; their declaration order fixes each constant's
 * ordinal.
 */
package com.lp.diary.time.lock.config;

import kotlin.enums.EnumEntries;


/**
 * 功能等级枚举
 */
public enum FeatureLevel {
    FREE,           // 免费版
    BASIC,          // 基础版
    PREMIUM,        // 高级版
    VIP,            // VIP版
    PRO,            // 专业版
    ENTERPRISE;     // 企业版

    /**
     * Built once from values() when the enum is initialized, so every getEntries call returns this
     * same list.
     */
    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
