/*
 * Lists six user types from FREE_USER to TRIAL_USER; getEntries returns a Kotlin EnumEntries view
 * built once from values() when the enum is initialized.
 */
package com.lp.diary.time.lock.config;

import kotlin.enums.EnumEntries;


/**
 * 用户类型枚举
 */
public enum UserType {
    FREE_USER,      // 免费用户
    PREMIUM_USER,   // 高级用户
    VIP_USER,       // VIP用户
    PRO_USER,       // 专业用户
    ENTERPRISE_USER, // 企业用户
    TRIAL_USER;     // 试用用户

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
