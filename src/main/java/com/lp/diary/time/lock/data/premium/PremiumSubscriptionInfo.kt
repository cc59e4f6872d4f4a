package com.lp.diary.time.lock.data.premium

/**
 * 订阅信息
 */
data class PremiumSubscriptionInfo(
    val subscriptionId: String,
    val productId: String = "",
    val isValid: Boolean = false,
    val purchaseDate: Long = 0L,
    val expiryDate: Long = 0L,
    val originalJson: String = ""
)
