/*
 * Holds stateless checks and calculations over the payment data classes: order and VIP validity, a
 * tier from total spending, a security gate, analytics over a list of orders, a refund fee, and a
 * fixed table of order-status transitions. Checks that depend on time compare against
 * System.currentTimeMillis() at call time, so the same object can pass now and fail later. No
 * state is shared between functions.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaPaymentOrderInfo
import com.lp.channel.china.pay.data.ChinaPaymentSecurity
import com.lp.channel.china.pay.data.ChinaRefundPolicy
import com.lp.channel.china.pay.data.ChinaRefundRequest
import com.lp.channel.china.pay.data.ChinaUserPaymentInfo
import com.lp.channel.china.pay.data.ChinaUserVipStatus

/**
 * 中国版支付数据验证和处理器
 */
object ChinaPaymentDataValidator {

    /**
     * 验证支付订单信息
     */
    fun validatePaymentOrder(orderInfo: ChinaPaymentOrderInfo): Boolean {
        // All three must hold; both amounts must be strictly positive, and an expiry equal to the
        // current time fails.
        return orderInfo.orderAmount > 0 &&
                orderInfo.actualAmount > 0 &&
                orderInfo.expireTime > System.currentTimeMillis()
    }

    /**
     * 验证用户VIP状态
     */
    fun validateUserVipStatus(userInfo: ChinaUserPaymentInfo): Boolean {
        // Both conditions must hold; a vipExpiry equal to the current time fails.
        return userInfo.isVipUser &&
                userInfo.vipExpiry > System.currentTimeMillis()
    }

    /**
     * 计算VIP等级
     */
    fun calculateVipTier(userStatus: ChinaUserVipStatus): String {
        // Thresholds are tested from highest to lowest and are inclusive: 4999.99 gives GOLD, 5000
        // gives PLATINUM, and any value under 500, including a negative one, gives BRONZE.
        return when {
            userStatus.totalSpending >= 10000 -> "DIAMOND"
            userStatus.totalSpending >= 5000 -> "PLATINUM"
            userStatus.totalSpending >= 2000 -> "GOLD"
            userStatus.totalSpending >= 500 -> "SILVER"
            else -> "BRONZE"
        }
    }

    /**
     * 验证支付安全性
     */
    fun validatePaymentSecurity(security: ChinaPaymentSecurity): Boolean {
        // A risk score of 79 passes and 80 fails; riskLevel is compared case-sensitively, so
        // "high" is not rejected.
        return security.isVerified &&
                security.riskScore < 80 &&
                security.riskLevel != "HIGH"
    }

    /**
     * 生成支付统计信息
     */
    fun generatePaymentAnalytics(
        orders: List<ChinaPaymentOrderInfo>,
        timeRange: String
    ): ChinaPaymentAnalytics {
        // Only "COMPLETED" counts as a success, so every other status, PAID and REFUNDED included,
        // is counted as failed.
        val successfulOrders = orders.filter { it.orderStatus == "COMPLETED" }
        val totalAmount = successfulOrders.sumOf { it.actualAmount }

        // The start time is always 24 hours before now, whatever timeRange says. Example: 4 orders
        // with 3 completed totalling 300 give 1 failed, an average of 100 and a conversion rate of
        // 0.75. An empty list gives 0.0 for both ratios.
        return ChinaPaymentAnalytics(
            analyticsId = "analytics_${System.currentTimeMillis()}",
            timeRange = timeRange,
            startTime = System.currentTimeMillis() - 86400000, // 1天前
            endTime = System.currentTimeMillis(),
            totalTransactions = orders.size,
            successfulTransactions = successfulOrders.size,
            failedTransactions = orders.size - successfulOrders.size,
            totalAmount = totalAmount,
            averageAmount = if (successfulOrders.isNotEmpty()) totalAmount / successfulOrders.size else 0.0,
            conversionRate = if (orders.isNotEmpty()) successfulOrders.size.toDouble() / orders.size else 0.0
        )
    }

    /**
     * 计算退款费用
     */
    fun calculateRefundFee(refundRequest: ChinaRefundRequest, policy: ChinaRefundPolicy): Double {
        val refundAmount = refundRequest.refundAmount
        // The fee is the amount times the rate, with no rounding or cap: 200 at a rate of 0.006
        // gives 1.2.
        return refundAmount * policy.refundFeeRate
    }

    /**
     * 验证订单状态变更
     */
    fun validateOrderStatusChange(fromStatus: String, toStatus: String): Boolean {
        // The table is rebuilt on each call; CANCELLED, EXPIRED and REFUNDED are final, and
        // COMPLETED may still move to REFUNDED.
        val allowedTransitions = mapOf(
            "CREATED" to listOf("PENDING", "CANCELLED"),
            "PENDING" to listOf("PAID", "CANCELLED", "EXPIRED"),
            "PAID" to listOf("REFUNDED", "COMPLETED"),
            "CANCELLED" to emptyList<String>(),
            "EXPIRED" to emptyList<String>(),
            "REFUNDED" to emptyList<String>(),
            "COMPLETED" to listOf("REFUNDED")
        )

        // An unknown fromStatus gives false, and so does staying in the same state (for example
        // PAID to PAID), because no state lists itself.
        return allowedTransitions[fromStatus]?.contains(toStatus) ?: false
    }
}
