/*
 * Immutable subscription record: given only subscriptionId, it is inactive, of type FREE, with
 * zero dates and no auto-renew.
 */
package com.lp.diary.time.lock.data.premium

data class UserSubscriptionInfo(
    val subscriptionId: String,
    val isActive: Boolean = false,
    val subscriptionType: String = "FREE",
    val startDate: Long = 0L,
    val endDate: Long = 0L,
    val autoRenew: Boolean = false
)
