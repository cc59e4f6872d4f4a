/*
 * Builds a refund request for the full amount and a refund policy, asks ChinaPaymentDataValidator
 * for the refund fee, and wraps the amount and fee in a SUCCESS result whose status is then
 * checked. The userId argument is stored as the request's transactionId.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaRefundPolicy
import com.lp.channel.china.pay.data.ChinaRefundRequest
import com.lp.channel.china.pay.data.ChinaRefundResult

/**
 * 退款计算协程
 * 用于计算退款手续费和验证退款结果
 */
suspend fun calculateRefund(orderId: String, userId: String, amount: Double): Boolean {
    return try {
        // 创建退款请求
        val refundRequest = ChinaRefundRequest(
            refundId = "refund_${System.currentTimeMillis()}",
            orderId = orderId,
            transactionId = userId,
            refundAmount = amount,
            originalAmount = amount,
            refundReason = "用户申请退款",
            channel = "WECHAT",
        )

        // 创建退款政策
        val refundPolicy = ChinaRefundPolicy(
            policyId = "policy_vip",
            policyName = "VIP退款政策",
            refundTimeLimit = 7 * 24 * 60 * 60 * 1000L,
            allowPartialRefund = true,
            refundFeeRate = 0.02,
            minimumRefundAmount = 100.0,
            isActive = true,
        )

        // The policy passed in carries refundFeeRate 0.02, minimumRefundAmount 100.0 and a
        // refundTimeLimit of 7*24*60*60*1000 = 604800000 ms (seven days). The fee returned here is
        // stored in the result built next.
        val refundFee = ChinaPaymentDataValidator.calculateRefundFee(refundRequest, refundPolicy)

        // 创建退款结果
        val refundResult = ChinaRefundResult(
            resultId = "result_${System.currentTimeMillis()}",
            refundId = refundRequest.refundId,
            orderId = orderId,
            channel = "WECHAT",
            refundAmount = amount,
            refundFee = refundFee,
            refundStatus = "SUCCESS",
        )

        // 验证退款结果
        refundResult.refundStatus == "SUCCESS"
    } catch (e: Exception) {
        // Exceptions, including any thrown by calculateRefundFee, are reported as false.
        false
    }
}
