/*
 * Holds a user's subscription period and renewal settings; by default it is an inactive FREE plan
 * paid via WECHAT.
 */
package com.lp.channel.china.pay.data

data class ChinaVipSubscription(
    val subscriptionId: String,
    val userId: String,
    val isActive: Boolean = false,
    val subscriptionType: String = "FREE",
    val startDate: Long = 0L,
    val endDate: Long = 0L,
    val autoRenew: Boolean = false,
    val paymentChannel: String = "WECHAT"
)
