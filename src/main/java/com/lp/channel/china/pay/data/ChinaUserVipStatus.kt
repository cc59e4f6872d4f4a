/*
 * Holds one user's VIP tier, spending and loyalty snapshot as an immutable value; updates go
 * through copy().
 */
package com.lp.channel.china.pay.data

/**
 * A fresh record starts at BRONZE, level 1, with nothing spent; lastTierUpdateTime reads the clock
 * at each construction.
 */
data class ChinaUserVipStatus(
    val statusId: String,
    val userId: String,
    val currentTier: String = "BRONZE",
    val tierLevel: Int = 1,
    val totalSpending: Double = 0.0,
    val spendingThisYear: Double = 0.0,
    val nextTierRequirement: Double = 0.0,
    val vipStartDate: Long = 0L,
    val vipEndDate: Long = 0L,
    val isLifetimeVip: Boolean = false,
    val loyaltyPoints: Int = 0,
    val achievedBenefits: List<String> = emptyList(),
    val lastTierUpdateTime: Long = System.currentTimeMillis()
)
