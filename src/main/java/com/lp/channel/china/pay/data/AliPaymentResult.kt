package com.lp.channel.china.pay.data

/**
 * 支付宝支付结果
 */
data class AliPaymentResult(
    val resultStatus: String,         // 支付结果状态码
    val result: String,               // 支付结果详情
    val memo: String = "",            // 附加信息
    val orderId: String,              // 商户订单号
    val aliTradeNo: String = "",      // 支付宝交易号
    val totalAmount: Double = 0.0,    // 支付金额
    val tradeStatus: String = "",     // 交易状态
    val isSuccess: Boolean = false    // 是否支付成功
)
