package com.lp.channel.china.pay.data

/**
 * 支付宝订单信息
 */
data class AliPaymentOrder(
    val orderId: String,              // 商户订单号
    val userId: String,               // 用户ID
    val productId: String,            // 产品ID
    val amount: Double,               // 支付金额
    val subject: String,              // 订单标题
    val body: String = "",            // 订单描述
    val orderStatus: String = "PENDING", // 订单状态
    val createTime: Long = System.currentTimeMillis(),  // 创建时间
    val payTime: Long = 0L,           // 支付时间
    val aliTradeNo: String = "",      // 支付宝交易号
    val buyerId: String = ""          // 买家ID
)
