/*
 * Holds one billing record with read-only fields; only billingId is required, and the others
 * default to an empty method, invalid payment, date 0L and USD.
 */
package com.lp.diary.time.lock.data.billing

data class BillingInfo(
    val billingId: String,
    val paymentMethod: String = "",
    val isPaymentValid: Boolean = false,
    val nextBillingDate: Long = 0L,
    val billingCurrency: String = "USD"
)
