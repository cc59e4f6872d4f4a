/*
 * Holds one refund request as an immutable value, so a status change needs a new instance, such as
 * one made with copy.
 */
package com.lp.channel.china.pay.data

/**
 * requestTime reads the clock only when a request is built without one; approvalStatus and
 * refundStatus both start as PENDING.
 */
data class ChinaRefundRequest(
    val refundId: String,
    val orderId: String,
    val userId: String,
    val originalAmount: Double,
    val refundAmount: Double,
    val refundReason: String,
    val refundType: String = "FULL_REFUND",
    val paymentChannel: String,
    val requestTime: Long = System.currentTimeMillis(),
    val approvalStatus: String = "PENDING",
    val approvalTime: Long = 0,
    val approvedBy: String = "",
    val refundStatus: String = "PENDING"
)
