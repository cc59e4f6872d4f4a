/*
 * Holds one subscription with read-only fields, and its billingHistory nests PaymentRecord
 * entries; omitted fields default to MONTHLY, a 0.0 amount, no auto-billing and an empty history.
 */
package com.lp.diary.time.lock.data.billing

data class BillingSubscription(
    val subscriptionId: String,
    val billingCycle: String = "MONTHLY",
    val nextPaymentAmount: Double = 0.0,
    val isAutoBilling: Boolean = false,
    val billingHistory: List<PaymentRecord> = emptyList()
)
