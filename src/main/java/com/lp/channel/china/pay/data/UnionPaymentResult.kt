package com.lp.channel.china.pay.data

/**
 * 银联支付结果数据类
 *
 * @param respCode 响应码
 * @param respMsg 响应消息
 * @param orderId 商户订单号
 * @param queryId 银联交易号
 * @param trxAmt 交易金额
 * @param settleCurrencyCode 清算货币代码
 * @param settleAmt 清算金额
 * @param settleDate 清算日期
 * @param isSuccess 是否支付成功
 */
data class UnionPaymentResult(
    val respCode: String,
    val respMsg: String,
    val orderId: String,
    val queryId: String = "",
    val trxAmt: String = "",
    val settleCurrencyCode: String = "156",
    val settleAmt: String = "",
    val settleDate: String = "",
    val isSuccess: Boolean = false
)
