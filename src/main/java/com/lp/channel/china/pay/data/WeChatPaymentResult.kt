package com.lp.channel.china.pay.data

/**
 * 微信支付回调结果
 */
data class WeChatPaymentResult(
    val resultCode: String,           // 结果代码
    val orderId: String,              // 订单ID
    val transactionId: String = "",   // 微信交易号
    val totalFee: Int = 0,            // 交易金额
    val feeType: String = "CNY",       // 货币类型
    val timeEnd: String = "",         // 支付完成时间
    val signature: String = "",       // 签名
    val isSuccess: Boolean = false     // 是否支付成功
)
