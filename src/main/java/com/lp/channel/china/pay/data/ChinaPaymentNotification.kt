/*
 * Immutable record of one payment callback received for an order, with its channel, type, raw data
 * and signature, plus processing status and retry count.
 */
package com.lp.channel.china.pay.data

/**
 * The defaults describe a fresh callback: status "PENDING", received at construction time, and
 * processTime and retryCount both zero.
 */
data class ChinaPaymentNotification(
    val notificationId: String,                             // 通知ID
    val orderId: String,                                    // 订单ID
    val paymentChannel: String,                             // 支付渠道
    val notificationType: String,                           // 通知类型
    val notificationData: String,                           // 通知数据
    val signature: String,                                  // 签名
    val receiveTime: Long = System.currentTimeMillis(),     // 接收时间
    val processStatus: String = "PENDING",                  // 处理状态
    val processTime: Long = 0,                              // 处理时间
    val retryCount: Int = 0                                 // 重试次数
)
