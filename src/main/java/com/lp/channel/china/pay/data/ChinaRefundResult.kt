/*
 * Immutable record of one refund's outcome; only the ids, channel and requested amount must be
 * given.
 */
package com.lp.channel.china.pay.data

/**
 * Unless given, actualRefundAmount equals refundAmount and refundTime is the construction time in
 * epoch milliseconds.
 */
data class ChinaRefundResult(
    val resultId: String,
    val refundId: String,
    val orderId: String,
    val refundChannel: String,
    val refundAmount: Double,
    val actualRefundAmount: Double = refundAmount,
    val refundFee: Double = 0.0,
    val refundStatus: String = "SUCCESS",
    val channelRefundId: String = "",
    val refundTime: Long = System.currentTimeMillis(),
    val estimatedArrivalTime: Long = 0,
    val refundAccount: String = "",
    val refundRemark: String = ""
)
