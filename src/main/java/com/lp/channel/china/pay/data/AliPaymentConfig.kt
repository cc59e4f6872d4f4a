package com.lp.channel.china.pay.data

/**
 * 支付宝支付配置
 */
data class AliPaymentConfig(
    val appId: String,                // 支付宝应用ID
    val partnerId: String,            // 合作伙伴ID
    val sellerId: String,             // 卖家ID
    val privateKey: String,           // 商户私钥
    val publicKey: String,            // 支付宝公钥
    val notifyUrl: String,            // 通知地址
    val returnUrl: String,            // 返回地址
    val signType: String = "RSA2"     // 签名类型
)
