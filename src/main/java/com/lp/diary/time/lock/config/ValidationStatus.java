/*
 * Lists six validation outcomes, VALID through UNKNOWN, and offers them as one Kotlin EnumEntries
 * list created when the enum is first initialized.
 */
package com.lp.diary.time.lock.config;

import kotlin.enums.EnumEntries;


/**
 * 验证状态枚举
 */
public enum ValidationStatus {
    VALID,          // 有效
    INVALID,        // 无效
    EXPIRED,        // 已过期
    PENDING,        // 待验证
    ERROR,          // 验证错误
    UNKNOWN;        // 未知状态

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
