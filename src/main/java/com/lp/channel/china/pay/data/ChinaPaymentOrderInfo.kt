/*
 * Immutable record of one payment order: who bought which product through which channel, the
 * amounts and currency, status and type, lifecycle timestamps and extra key-value data.
 */
package com.lp.channel.china.pay.data

/**
 * actualAmount defaults to orderAmount. createTime and updateTime each read the clock separately,
 * so they can differ by a millisecond. The generated equals compares extraInfo by map content.
 */
data class ChinaPaymentOrderInfo(
    val orderId: String,                           // 订单ID
    val userId: String,                            // 用户ID
    val productId: String,                         // 产品ID
    val paymentChannel: String,                    // 支付渠道
    val orderAmount: Double,                       // 订单金额
    val actualAmount: Double = orderAmount,        // 实际支付金额
    val currency: String = "CNY",                  // 货币类型
    val orderStatus: String = "CREATED",           // 订单状态
    val orderType: String = "VIP_SUBSCRIPTION",    // 订单类型
    val createTime: Long = System.currentTimeMillis(), // 创建时间
    val updateTime: Long = System.currentTimeMillis(), // 更新时间
    val expireTime: Long = 0,                      // 过期时间
    val payTime: Long = 0,                         // 支付时间
    val refundTime: Long = 0,                      // 退款时间
    val extraInfo: Map<String, String> = emptyMap() // 扩展信息
)
