/*
 * Immutable record of one user's spending cap, amount used, remaining balance, period and reset
 * time.
 */
package com.lp.channel.china.pay.data

/**
 * remainingAmount defaults to limitAmount, so a 500.0 limit starts with 500.0 left, but
 * copy(usedAmount = 100.0) leaves it at 500.0.
 */
data class ChinaPaymentLimit(
    val limitId: String,                       // 限额ID
    val userId: String,                        // 用户ID
    val limitType: String,                     // 限额类型
    val limitAmount: Double,                   // 限额
    val usedAmount: Double = 0.0,              // 已使用
    val remainingAmount: Double = limitAmount, // 剩余可用
    val limitPeriod: String,                   // 限额周期
    val resetTime: Long = 0,                   // 重置时间
    val isActive: Boolean = true,              // 是否激活
    val lastUpdateTime: Long = System.currentTimeMillis() // 最后更新时间
)
