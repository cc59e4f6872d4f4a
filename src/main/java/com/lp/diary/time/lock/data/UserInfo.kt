package com.lp.diary.time.lock.data

/**
 * 用户信息数据类
 */
data class UserInfo(
    val userId: String,
    val isPremium: Boolean = false,
    val isVip: Boolean = false,
    val userType: String = "FREE",
    val subscriptionActive: Boolean = false
)
