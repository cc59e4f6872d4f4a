package com.lp.diary.time.lock.data.premium

/**
 * 用户高级功能数据
 */
data class PremiumUserData(
    val userId: String,
    val isPremium: Boolean = false,
    val premiumType: String = "NONE",
    val premiumSince: Long = 0L,
    val premiumExpiry: Long = 0L
)
