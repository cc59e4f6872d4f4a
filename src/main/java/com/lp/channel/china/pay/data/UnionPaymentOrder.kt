package com.lp.channel.china.pay.data

/**
 * 银联支付订单数据类
 *
 * @param orderId 商户订单号
 * @param userId 用户ID
 * @param productId 商品ID
 * @param amount 支付金额
 * @param orderDesc 订单描述
 * @param orderStatus 订单状态
 * @param createTime 创建时间
 * @param payTime 支付时间
 * @param unionTradeNo 银联交易号
 * @param cardType 卡类型
 * @param bankName 银行名称
 */
data class UnionPaymentOrder(
    val orderId: String,
    val userId: String,
    val productId: String,
    val amount: Double,
    val orderDesc: String,
    val orderStatus: String = "PENDING",
    val createTime: Long = System.currentTimeMillis(),
    val payTime: Long = 0L,
    val unionTradeNo: String = "",
    val cardType: String = "",
    val bankName: String = ""
)
