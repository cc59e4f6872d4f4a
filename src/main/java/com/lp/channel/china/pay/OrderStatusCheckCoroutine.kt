/*
 * Records a CREATED-to-PAID status change for a generated order id and builds a WeChat
 * payment-success notification for the same order. It returns whether ChinaPaymentDataValidator
 * accepts the transition and the notification is processed without retries. The product argument
 * appears only inside the notification's signature string.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaOrderStatusHistory
import com.lp.channel.china.pay.data.ChinaPaymentNotification

/**
 * 订单状态检查协程
 * 用于检查订单状态变更、状态历史记录、支付通知状态验证
 */
suspend fun checkOrderStatus(product: String): Boolean {
    // Ids come from System.currentTimeMillis(), so calls within the same millisecond produce equal
    // ids. The notification reuses statusHistory.orderId, so both records refer to one order.
    return try {
        // 创建订单状态变更历史
        val statusHistory = ChinaOrderStatusHistory(
            historyId = "hist_${System.currentTimeMillis()}",
            orderId = "order_${System.currentTimeMillis()}",
            fromStatus = "CREATED",
            toStatus = "PAID",
            changeReason = "用户完成支付",
            changeTime = System.currentTimeMillis(),
            operatorId = "PAYMENT_SYSTEM",
            remarks = "自动状态更新",
        )

        // 创建支付通知
        val notification = ChinaPaymentNotification(
            notificationId = "notify_${System.currentTimeMillis()}",
            orderId = statusHistory.orderId,
            paymentChannel = "WECHAT",
            notificationType = "PAYMENT_SUCCESS",
            notificationData = "{\"result\":\"success\",\"amount\":30.0}",
            signature = "fake_signature_$product",
            receiveTime = System.currentTimeMillis(),
            processStatus = "PROCESSED",
            processTime = System.currentTimeMillis(),
            retryCount = 0,
        )

        // 验证状态变更
        val statusValid = ChinaPaymentDataValidator.validateOrderStatusChange(
            statusHistory.fromStatus,
            statusHistory.toStatus,
        )

        // 验证支付通知
        val notificationValid = notification.notificationType == "PAYMENT_SUCCESS" &&
            notification.processStatus == "PROCESSED" &&
            notification.retryCount == 0

        // notificationValid needs type PAYMENT_SUCCESS, status PROCESSED and retryCount 0. Both it
        // and the validator's verdict on CREATED to PAID must be true.
        statusValid && notificationValid
    } catch (e: Exception) {
        // Exceptions, including any thrown by validateOrderStatusChange, become false.
        false
    }
}
