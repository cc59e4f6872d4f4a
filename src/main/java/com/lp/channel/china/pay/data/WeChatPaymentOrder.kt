package com.lp.channel.china.pay.data

/**
 * 微信支付订单信息
 */
data class WeChatPaymentOrder(
    val orderId: String,              // 订单ID
    val userId: String,               // 用户ID
    val productId: String,            // 商品ID
    val amount: Double,               // 支付金额
    val currency: String = "CNY",     // 货币单位
    val orderStatus: String = "PENDING",  // 订单状态
    val createTime: Long = System.currentTimeMillis(),  // 创建时间
    val payTime: Long = 0,            // 支付时间
    val wechatTransactionId: String = "",  // 微信交易单号
    val prepayId: String = "" // 预支付ID
)
