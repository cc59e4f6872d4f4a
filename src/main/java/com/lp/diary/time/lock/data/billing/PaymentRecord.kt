/*
 * Holds one payment, the element type of BillingSubscription.billingHistory; omitted fields
 * default to a 0.0 amount, USD, date 0L and PENDING status.
 */
package com.lp.diary.time.lock.data.billing

data class PaymentRecord(
    val paymentId: String,
    val amount: Double = 0.0,
    val currency: String = "USD",
    val paymentDate: Long = 0L,
    val paymentStatus: String = "PENDING"
)
