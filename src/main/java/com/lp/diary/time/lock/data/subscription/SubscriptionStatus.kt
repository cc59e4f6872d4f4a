/*
 * Status snapshot: by default it reads EXPIRED, with zero check times and empty details.
 */
package com.lp.diary.time.lock.data.subscription

data class SubscriptionStatus(
    val statusId: String,
    val status: String = "EXPIRED",
    val lastChecked: Long = 0L,
    val nextCheck: Long = 0L,
    val statusDetails: String = ""
)
