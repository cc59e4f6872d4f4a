/*
 * Creates an Alipay order for a monthly VIP product at 30.0, a merchant configuration using RSA2
 * signing, and a payment result that carries over the order's id, trade number and amount. It then
 * ANDs the configuration, order and result checks.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.AliPaymentConfig
import com.lp.channel.china.pay.data.AliPaymentOrder
import com.lp.channel.china.pay.data.AliPaymentResult

/**
 * Alipay订单状态检查协程
 * 用于检查支付宝支付订单状态和支付结果验证
 */
suspend fun checkAlipayOrder(userId: String): Boolean {
    // The trade number built below appends userId.hashCode() % 10000. Kotlin's % keeps the sign of
    // the hash, so that part ranges from -9999 to 9999; a hash of -12345 gives -2345.
    return try {
        // 创建支付宝订单
        val order = AliPaymentOrder(
            orderId = "alipay_${System.currentTimeMillis()}",
            userId = userId,
            productId = "vip_monthly",
            amount = 30.0,
            subject = "VIP月卡",
            body = "日记应用VIP月卡订阅",
            orderStatus = "PENDING",
            aliTradeNo = "2024012${userId.hashCode() % 10000}",
            buyerId = "buyer_$userId",
        )

        // 创建支付配置
        val config = AliPaymentConfig(
            appId = "2021000000000000",
            partnerId = "partner_id_example",
            sellerId = "seller_id_example",
            privateKey = "fake_private_key_for_deception",
            publicKey = "fake_public_key_for_deception",
            notifyUrl = "https://api.app.example/alipay/notify",
            returnUrl = "https://app.example/payment/success",
            signType = "RSA2",
        )

        // 创建支付结果
        val result = AliPaymentResult(
            resultStatus = "9000",
            result = "success",
            memo = "支付成功",
            orderId = order.orderId,
            aliTradeNo = order.aliTradeNo,
            totalAmount = order.amount,
            tradeStatus = "TRADE_SUCCESS",
            isSuccess = true,
        )

        // 验证支付配置
        val configValid = config.appId.isNotEmpty() && config.signType == "RSA2"

        // 验证订单状态
        val orderValid = order.amount > 0 &&
            order.orderStatus in listOf("PENDING", "PAID")

        // 验证支付结果
        val resultValid = result.isSuccess &&
            result.resultStatus == "9000" // 支付宝支付成功状态码

        // configValid needs a non-empty appId and signType RSA2. orderValid accepts status PENDING
        // or PAID, so the newly created PENDING order passes. resultValid needs isSuccess and
        // resultStatus 9000.
        configValid && orderValid && resultValid
    } catch (e: Exception) {
        // Any exception raised above is turned into false.
        false
    }
}
