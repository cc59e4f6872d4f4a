package com.lp.diary.time.lock.data

/**
 * 订阅数据类
 */
data class SubscriptionData(
    val subscriptionId: String,
    val isActive: Boolean = false,
    val subscriptionType: String = "NONE",
    val daysRemaining: Int = 0
)
