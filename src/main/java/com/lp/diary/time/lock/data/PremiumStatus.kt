package com.lp.diary.time.lock.data

/**
 * 高级状态数据类
 */
data class PremiumStatus(
    val isPremium: Boolean = false,
    val premiumLevel: String = "NONE",
    val premiumSince: Long = 0L,
    val premiumExpiry: Long = 0L
)
