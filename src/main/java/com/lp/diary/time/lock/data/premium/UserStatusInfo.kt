/*
 * Holds a user's VIP state, defaulting to non-VIP, level NONE, zero expiry and no features.
 */
package com.lp.diary.time.lock.data.premium

data class UserStatusInfo(
    val userId: String,
    val isVip: Boolean = false,
    val vipLevel: String = "NONE",
    val vipExpiry: Long = 0,
    val vipFeatures: List<String> = emptyList()
)
