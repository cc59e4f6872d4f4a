/*
 * Subscription record: given only subscriptionId, it is inactive, in state INACTIVE, with an empty
 * SKU and token.
 */
package com.lp.diary.time.lock.data.subscription

data class SubscriptionData(
    val subscriptionId: String,
    val productSku: String = "",
    val isActive: Boolean = false,
    val subscriptionState: String = "INACTIVE",
    val purchaseToken: String = ""
)
