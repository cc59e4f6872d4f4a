/*
 * Immutable snapshot of payment statistics for one analysis window, from startTime to endTime,
 * with transaction counts, amounts and a conversion rate; generatedTime defaults to the moment the
 * instance is built.
 */
package com.lp.channel.china.pay

data class ChinaPaymentAnalytics(
    val analyticsId: String,
    val userId: String = "system",
    val analysisType: String = "PAYMENT_PATTERN",
    val timeRange: String,
    val startTime: Long,
    val endTime: Long,
    val totalTransactions: Int,
    val successfulTransactions: Int,
    val failedTransactions: Int,
    val totalAmount: Double,
    val averageAmount: Double,
    val preferredChannel: String = "",
    val conversionRate: Double,
    val generatedTime: Long = System.currentTimeMillis()
)
