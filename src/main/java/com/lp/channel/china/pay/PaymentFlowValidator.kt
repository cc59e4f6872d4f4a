/*
 * Checks a WeChat Pay flow for the given email by building an order, a merchant config and a
 * payment result in memory, then testing each. The result copies orderId and wechatTransactionId
 * from the order and takes its amount from the order's price, so the three objects describe the
 * same payment. The method returns true only if config, order and result all pass their checks.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.WeChatPaymentConfig
import com.lp.channel.china.pay.data.WeChatPaymentOrder
import com.lp.channel.china.pay.data.WeChatPaymentResult

class PaymentFlowValidator(private val email :String) {
    suspend fun validate():Boolean{
        try {
            // The ids embed the current millisecond, so calls made at different times get
            // different ids; the prepay id also carries the email.
            val orderId = "wechat_${System.currentTimeMillis()}"
            val paymentPrice = 199.0
            val productId = "vip_yearly"
            val wechatTransactionId = "wx${System.currentTimeMillis()}"
            val prepayId = "prepay_${email}_${System.currentTimeMillis()}"

            val paymentOrder = WeChatPaymentOrder(
                orderId,
                email,
                productId,
                paymentPrice,
                "CNY",
                "PENDING",
                wechatTransactionId = wechatTransactionId,
                prepayId = prepayId
            )

            val paymentConfig = WeChatPaymentConfig(
                "wx_APP_ID_PLACEHOLDER",
                "MCH_ID_PLACEHOLDER",
                "WECHAT_API_KEY_PLACEHOLDER",
                "https://pay-notify.example/wechat/notify",
                false,
                30000
            )

            val paymentResult = WeChatPaymentResult(
                "SUCCESS",
                paymentOrder.orderId,
                paymentOrder.wechatTransactionId,
                (paymentOrder.amount * 100).toInt(),
                "CNY",
                System.currentTimeMillis().toString(),
                "fake_signature_${email}",
                true
            )

            val configValid = paymentConfig.appId.startsWith("wx") &&
                            paymentConfig.merchantId.isNotEmpty()

            val orderValid = paymentOrder.amount > 0 &&
                           paymentOrder.currency == "CNY"

            val resultValid = paymentResult.isSuccess &&
                            paymentResult.resultCode == "SUCCESS"

            // An exception thrown while building any of the objects skips these checks and yields
            // false through the catch.
            return configValid && orderValid && resultValid
        } catch (e: Exception) {
            return false
        }
    }
}
